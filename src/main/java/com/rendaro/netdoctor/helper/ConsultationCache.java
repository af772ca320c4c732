/*
 * Reads and writes consultation flags and chat records in the local database off the main thread.
 * Each public method starts its own AsyncTask: the database work runs in doInBackground, and the
 * result goes to the optional callback from onPostExecute. Record saves call deleteRecord first,
 * so a record stored again with the same consultation id and uuid replaces its earlier row instead
 * of adding a second one. loadRecords pages backwards through history and returns a cursor time
 * that the caller passes back to fetch the next older page.
 */
package com.rendaro.netdoctor.helper;

import android.os.AsyncTask;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.orm.SugarRecord;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.rendaro.netdoctor.data.ConsultationRecord;
import com.rendaro.netdoctor.database.TableConsultationFlag;
import com.rendaro.netdoctor.database.TableConsultationRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 方便在后台线程查询/保存会诊聊天记录
 *
 */

public class ConsultationCache {

    /**
     * Delivers the stored flag for the consultation id, or an empty string when no row exists;
     * when several rows match, only the first one returned is used.
     */
    public static void loadFlag(final String id, final StringCallback callback) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return queryFlag(params);
            }

            @Override
            protected void onPostExecute(String flag) {
                deliverFlag(flag);
            }

            protected String queryFlag(Void... params) {
                List<TableConsultationFlag> tableConsultationFlags = Select.from(TableConsultationFlag.class)
                        .where(Condition.prop("CONSULTATION_ID").eq(id))
                        .list();
                if (tableConsultationFlags == null || tableConsultationFlags.isEmpty()) {
                    return "";
                } else {
                    return tableConsultationFlags.get(0).getFlag();
                }
            }

            protected void deliverFlag(String flag) {
                super.onPostExecute(flag);
                if (callback != null) {
                    callback.onResult(flag);
                }
            }
        }.execute();
    }

    /**
     * Deletes every flag row for the id before inserting the new one, so a later loadFlag for that
     * id finds the value just written.
     */
    public static void saveFlag(final String id, final String flag, final VoidCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return saveInBackground(params);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                deliverSave(aVoid);
            }

            protected Void saveInBackground(Void... params) {
                List<TableConsultationFlag> tableConsultationFlags = Select.from(TableConsultationFlag.class)
                        .where(Condition.prop("CONSULTATION_ID").eq(id))
                        .list();
                for (TableConsultationFlag tableConsultationFlag : tableConsultationFlags) {
                    tableConsultationFlag.delete();
                }
                TableConsultationFlag tableConsultationFlag = new TableConsultationFlag();
                tableConsultationFlag.setConsultationId(id);
                tableConsultationFlag.setFlag(flag);
                tableConsultationFlag.save();
                return null;
            }

            protected void deliverSave(Void v) {
                super.onPostExecute(v);
                if (callback != null) {
                    callback.onResult();
                }
            }
        }.execute();
    }

    /**
     * Loads one page of at most limit records older than timestamp, where "0" means start from the
     * newest record, and reports them oldest first together with the cursor for the next older
     * page.
     */
    public static void loadRecords(final String id, final String timestamp, final int limit, final RecordsCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            private final String doctorId;

            private String cursorTime;

            private List<ConsultationRecord> records;

            {
                // Read when the task is constructed, on the calling thread; it decides below which
                // records are kept regardless of their send state.
                doctorId = AppPrefs.getPrefs().getString("ey_user_doctorid", "");
                cursorTime = "";
                records = new ArrayList<>();
            }

            @Override
            protected Void doInBackground(Void... params) {
                return queryRecords(params);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                deliverRecords(aVoid);
            }

            protected Void queryRecords(Void... params) {
                // Sorting newest first before applying the limit selects the most recent page; the
                // list is reversed afterwards so the caller gets it oldest first.
                Select queryBuilder = Select.from(TableConsultationRecord.class).orderBy("request_time desc").limit(String.valueOf(limit));
                if ("0".equals(timestamp)) {
                    queryBuilder = queryBuilder.where("consultation_id = ?", new String[]{id});
                } else {
                    queryBuilder = queryBuilder.where("consultation_id = ? and request_time < ?", new String[]{id, timestamp});
                }
                List<TableConsultationRecord> tableConsultationRecords = queryBuilder.list();
                // Example with request times 10, 20, 30, 40, limit 2 and timestamp "0": the query
                // returns 40, 30, the reverse gives 30, 40, and the cursor becomes 30; passing 30
                // next time returns 10, 20 with cursor 10.
                Collections.reverse(tableConsultationRecords);
                if (tableConsultationRecords.isEmpty()) {
                    // An empty page keeps the incoming timestamp as the cursor, so repeating the
                    // call with it gives the same empty result rather than jumping back to the
                    // newest records.
                    cursorTime = timestamp;
                } else {
                    cursorTime = tableConsultationRecords.get(0).getRequestTime();
                }
                for (TableConsultationRecord tableConsultationRecord : tableConsultationRecords) {
                    ConsultationRecord record = tableConsultationRecord.transform2JsonBean();
                    if (record == null) {
                        continue;
                    }
                    // Records whose doctor id matches the stored one are always kept; records from
                    // anyone else are dropped while they are still sending or have failed to send.
                    if (TextUtils.equals(doctorId, record.doctorId)
                            || !record.isSending() && !record.isSendfail()) {
                        records.add(record);
                    }
                }
                return null;
            }

            protected void deliverRecords(Void v) {
                super.onPostExecute(v);
                if (callback != null) {
                    // The success flag is always true; an empty list can also come from every row
                    // being filtered out, while the cursor still moves past those rows.
                    callback.onResult(true, cursorTime, records);
                }
            }
        }.execute();
    }

    /**
     * Replaces any stored row with the same consultation id and uuid, then saves the converted row
     * and delivers the id that SugarRecord.save returns.
     */
    public static void saveRecord(final ConsultationRecord record, final LongCallback callback) {
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
                return saveInBackground(params);
            }

            @Override
            protected void onPostExecute(Long id) {
                deliverId(id);
            }

            protected Long saveInBackground(Void... params) {
                deleteRecord(record);
                TableConsultationRecord tableConsultationRecord = record.transform2DatabaseBean();
                return SugarRecord.save(tableConsultationRecord);
            }

            protected void deliverId(Long id) {
                super.onPostExecute(id);
                if (callback != null) {
                    callback.onResult(id);
                }
            }
        }.execute();
    }

    /**
     * Delivers false without touching the database for a null or empty list; otherwise delivers
     * true, even when every record fails to convert.
     */
    public static void saveRecords(final List<ConsultationRecord> records, final BooleanCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return saveInBackground(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                deliverResult(result);
            }

            protected Boolean saveInBackground(Void... params) {
                if (records == null || records.isEmpty()) {
                    return false;
                }
                // Old rows for every record are removed first; records whose conversion returns
                // null are then skipped.
                for (ConsultationRecord record : records) {
                    deleteRecord(record);
                }
                List<TableConsultationRecord> tableConsultationRecords = new ArrayList<>();
                for (ConsultationRecord record : records) {
                    TableConsultationRecord tableConsultationRecord = record.transform2DatabaseBean();
                    if (tableConsultationRecord != null) {
                        tableConsultationRecords.add(tableConsultationRecord);
                    }
                }
                // saveInTx writes the whole batch in one transaction.
                SugarRecord.saveInTx(tableConsultationRecords);
                return true;
            }

            protected void deliverResult(Boolean result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        }.execute();
    }

    /**
     * Matches rows on both the consultation id, taken from getInterrogationId, and the uuid, then
     * deletes each match; it queries the database directly, as its WorkerThread annotation marks,
     * and is called only from the doInBackground work above.
     */
    @WorkerThread
    private static void deleteRecord(ConsultationRecord record) {
        List<TableConsultationRecord> tableConsultationRecords = Select.from(TableConsultationRecord.class)
                .where(Condition.prop("CONSULTATION_ID").eq(record.getInterrogationId()),
                        Condition.prop("UUID").eq(record.getUuid()))
                .list();
        for (TableConsultationRecord tableConsultationRecord : tableConsultationRecords) {
            tableConsultationRecord.delete();
        }
    }

    public interface StringCallback {

        void onResult(String result);
    }

    public interface BooleanCallback {
        void onResult(boolean result);
    }

    public interface VoidCallback {
        void onResult();
    }

    public interface LongCallback {
        void onResult(long result);
    }

    /**
     * Receives the success flag, the cursor time to pass as timestamp for the next older page, and
     * the records oldest first.
     */
    public interface RecordsCallback {
        void onResult(boolean result, String timestamp, List<ConsultationRecord> records);
    }

}
