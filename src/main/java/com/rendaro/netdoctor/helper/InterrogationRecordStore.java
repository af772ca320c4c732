/*
 * Moves consultation chat records between the InterrogationDetailReversion model and the Sugar ORM
 * tables, doing each database read or write in an AsyncTask. Each public async method queries or
 * saves in doInBackground, then in onPostExecute packs the outcome into an Intent and hands it to
 * the optional ActivityResultListener on the main thread. The static converters copy fields one to
 * one between the two record types, and clearTransientState drops sending and playing flags from
 * loaded records. Paged loading uses request_time as a cursor: each page returns its earliest
 * request time for the next call.
 */
package com.rendaro.netdoctor.helper;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.orm.SugarRecord;
import com.orm.query.Select;
import com.rendaro.netdoctor.callback.ActivityResultListener;
import com.rendaro.netdoctor.data.ChatRecord;
import com.rendaro.netdoctor.data.InterrogationDetailReversion;
import com.rendaro.netdoctor.database.TableRapidConsultDetailFlag;
import com.rendaro.netdoctor.database.TableRapidConsultDetailRecord;
import com.rendaro.netdoctor.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 描述：和问诊详情相关的数据存储。
 */
public class InterrogationRecordStore {

    private static final String logTag = InterrogationRecordStore.class
            .getSimpleName();

    /**
     * 根据就诊记录ID查询问诊详情flag标记。
     */
    public void findFlag(final String interrogationId,
            final ActivityResultListener listener) {
        Logger.logDebug(logTag, "findFlag interrogationId " + interrogationId);

        // The query runs off the main thread; flag is written there and read in onPostExecute,
        // which AsyncTask runs only after doInBackground has finished.
        new AsyncTask<Void, Void, Boolean>() {

            private String flag;

            @Override
            protected Boolean doInBackground(Void... params) {

                List<TableRapidConsultDetailFlag> flagList = TableRapidConsultDetailFlag
                        .find(TableRapidConsultDetailFlag.class,
                                "BIZ_ID = ?", interrogationId);

                // Only exactly one row yields its stored flag; zero rows, duplicate rows for the
                // same BIZ_ID, and an empty stored flag all give "0".
                if (!flagList.isEmpty() && flagList.size() <= 1) {

                    flag = flagList.get(0).getFlag();

                    if (TextUtils.isEmpty(flag)) {
                        flag = "0";
                    }

                } else {
                    flag = "0";
                }

                // The listener always sees true here; the answer is the String in the "flag"
                // extra.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                Logger.logDebug(logTag, "findFlag resultFlag " + flag);

                if (listener != null) {
                    Intent data = new Intent();
                    data.putExtra("flag", flag);

                    listener.onResult(result, data);
                }
            }

        }.execute();
    }

    /**
     * 更新flag标记。
     */
    public void updateFlag(
            final SugarRecord sugarRecord,
            final ActivityResultListener listener) {

        // sugarRecord must be non-null for this log line and must be a
        // TableRapidConsultDetailFlag, or the cast in doInBackground throws.
        Logger.logDebug(logTag, "updateFlag sugarRecord " + sugarRecord.toString());

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {

                long result = SugarRecord
                        .update((TableRapidConsultDetailFlag) sugarRecord);

                // Any update result above -1 is reported to the listener as success.
                return result > -1L;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                Logger.logDebug(logTag, "updateFlag result " + result);

                if (listener != null) {
                    // The Intent stays empty; only the boolean carries the outcome.
                    Intent data = new Intent();

                    listener.onResult(result, data);
                }
            }

        }.execute();
    }

    /**
     * 查询问诊记录。requestTime为"0"时从最新一条开始查询，否则查询早于requestTime的记录，最多size条。
     * 返回的requestTime为本页最早一条记录的requestTime，无记录时为参数requestTime。
     */
    public void findAllRecords(final String id,
            final String requestTime, final int size,
            final ActivityResultListener listener) {

        Logger.logDebug(logTag, "findAllRecord id " + id + " requestTime " + requestTime
                + " size " + size);

        new AsyncTask<Void, Void, Boolean>() {

            private List<InterrogationDetailReversion> reversionList;

            private String resultRequestTime;

            @Override
            protected Boolean doInBackground(Void... params) {

                // Newest first and capped at size rows, so a page holds the size records just
                // before the cursor.
                Select queryBuilder = Select
                        .from(TableRapidConsultDetailRecord.class)
                        .orderBy("request_time desc").limit(String.valueOf(size));

                List<TableRapidConsultDetailRecord> recordList;
                // "0" is the first-page sentinel; any other value is an exclusive upper bound on
                // request_time.
                if ("0".equals(requestTime)) {
                    recordList = queryBuilder
                            .where("biz_id = ?", new String[]{id}).list();

                } else {
                    recordList = queryBuilder
                            .where("biz_id = ? and request_time < ?",
                                    new String[]{id, requestTime}).list();
                }

                // Reversing gives oldest-first order and puts the page's earliest record at index
                // 0. Example with times 1 to 5, size 3 and requestTime "0": the query returns
                // 5,4,3, reversed to 3,4,5, so resultRequestTime is "3"; a call with "3" returns
                // 2,1, reversed to 1,2, giving "1".
                Collections.reverse(recordList);

                // With no older records the cursor comes back unchanged, so an unchanged value
                // means no older records remain.
                if (recordList.isEmpty()) {
                    resultRequestTime = requestTime;

                } else {
                    resultRequestTime = recordList.get(0).getRequestTime();
                }

                reversionList = toReversions(recordList);

                // Sending and playing states saved earlier are reset so reloaded messages do not
                // appear to be still in progress.
                clearTransientState(reversionList);

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                Logger.logDebug(logTag, "findAllRecord requestTime " + requestTime
                        + " resultReversionList " + Arrays.toString(reversionList.toArray()));

                if (listener != null) {
                    Intent data = new Intent();
                    // The list is an ArrayList built by toReversions, so it can travel as a
                    // Serializable extra.
                    data.putExtra("reversionList",
                            (Serializable) reversionList);

                    data.putExtra("requestTime", resultRequestTime);

                    listener.onResult(result, data);
                }
            }

        }.execute();
    }

    /**
     * 保存问诊详情记录。
     *
     * @param record 问诊详情记录。
     */
    public void saveRecord(
            final ChatRecord record,
            final ActivityResultListener listener) {

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {

                // record must be an InterrogationDetailReversion or the cast throws; a null record
                // still saves a blank row, since toDbRecord returns an empty record for null.
                long result = toDbRecord((InterrogationDetailReversion) record)
                        .save();

                return result > -1L;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                if (listener != null) {
                    Intent data = new Intent();
                    listener.onResult(result, data);
                }
            }

        }.execute();
    }

    public void saveRecords(
            final List<? extends ChatRecord> records,
            final ActivityResultListener listener) {

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {

                // All rows are saved in one transaction; no result is checked, so the listener
                // always receives true.
                SugarRecord.saveInTx(toDbRecords(records));

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                if (listener != null) {
                    Intent data = new Intent();
                    listener.onResult(result, data);
                }
            }

        }.execute();

    }

    /**
     * 将InterrogationDetailReversion转换为TableRapidConsultDetailRecord。
     */
    public static TableRapidConsultDetailRecord toDbRecord(
            InterrogationDetailReversion reversion) {

        // A null input yields a blank record, never null.
        TableRapidConsultDetailRecord record = new TableRapidConsultDetailRecord();

        if (reversion == null) {
            return record;
        }

        // interrogationId becomes biz_id, the column findAllRecords filters on, and the message's
        // getId is kept as serverId.
        record.setBizId(reversion.getInterrogationId());
        record.setUuid(reversion.getUuid());
        record.setServerId(reversion.getId());
        record.setAudioDuration(reversion.getAudioDuration());
        record.setDoctorId(reversion.getDoctorId());
        record.setImgfile(reversion.getImgfile());
        record.setMsgType(reversion.getMsgType());
        record.setPlaying(reversion.isPlaying());
        record.setReadStatus(reversion.getReadStatus());
        record.setRequestContent(reversion.getRequestContent());
        record.setRequestTime(reversion.getRequestTime());
        record.setRequestTimeFormat(reversion.getRequestTimeFormat());
        record.setSendfail(reversion.isSendfail());
        record.setSending(reversion.isSending());
        record.setShowCutoffLine(reversion.isShowCutoffLine());
        record.setType(reversion.getType());
        record.setUserIcon(reversion.getUserIcon());

        // Only the first path is stored and any further paths are dropped; a null or empty list
        // leaves filePath unset.
        List<String> filePathList = reversion.getFilePath();
        if (filePathList != null && !filePathList.isEmpty()) {
            record.setFilePath(filePathList.get(0));
        }

        return record;
    }

    public static List<TableRapidConsultDetailRecord> toDbRecords(
            List<? extends ChatRecord> records) {

        List<TableRapidConsultDetailRecord> list = new ArrayList<TableRapidConsultDetailRecord>();

        if (records != null) {
            for (ChatRecord r : records) {

                // Every element must be an InterrogationDetailReversion or the cast throws; input
                // order is kept.
                list.add(toDbRecord((InterrogationDetailReversion) r));
            }
        }

        return list;
    }

    /**
     * 将TableRapidConsultDetailRecord转换为InterrogationDetailReversion。
     */
    public static InterrogationDetailReversion toReversion(
            TableRapidConsultDetailRecord record) {

        InterrogationDetailReversion reversion = new InterrogationDetailReversion();

        if (record == null) {
            return reversion;
        }

        // biz_id fills both bizId and interrogationId, matching toDbRecord, which reads
        // interrogationId into biz_id.
        reversion.setBizId(record.getBizId());
        reversion.setInterrogationId(record.getBizId());
        reversion.setUuid(record.getUuid());
        reversion.setId(record.getServerId());
        reversion.setAudioDuration(record.getAudioDuration());
        reversion.setDoctorId(record.getDoctorId());
        reversion.setImgfile(record.getImgfile());
        reversion.setMsgType(record.getMsgType());
        reversion.setPlaying(record.isPlaying());
        reversion.setReadStatus(record.getReadStatus());
        reversion.setRequestContent(record.getRequestContent());
        reversion.setRequestTime(record.getRequestTime());
        reversion.setRequestTimeFormat(record.getRequestTimeFormat());
        reversion.setSendfail(record.isSendfail());
        reversion.setSending(record.isSending());
        reversion.setShowCutoffLine(record.isShowCutoffLine());
        reversion.setType(record.getType());
        reversion.setUserIcon(record.getUserIcon());

        // This is always a one-element list, even when the stored path is null, so readers get a
        // list holding null rather than an empty list.
        List<String> list = new ArrayList<String>();
        list.add(record.getFilePath());

        reversion.setFilePath(list);

        return reversion;
    }

    public static List<InterrogationDetailReversion> toReversions(
            List<TableRapidConsultDetailRecord> records) {

        List<InterrogationDetailReversion> list = new ArrayList<InterrogationDetailReversion>();

        if (records != null) {
            for (TableRapidConsultDetailRecord r : records) {

                list.add(toReversion(r));
            }
        }

        return list;
    }

    /**
     * 清除临时状态，即发送中和播放中。
     */
    public static void clearTransientState(
            List<InterrogationDetailReversion> reversionList) {

        // Objects are changed in place; a null list is ignored.
        if (reversionList != null) {
            for (InterrogationDetailReversion r : reversionList) {
                if (r.isSending()) {
                    r.setSending(false);
                }
                if (r.isPlaying()) {
                    r.setPlaying(false);
                }
            }
        }
    }

}
