/*
 * Reads and writes, through Sugar ORM tables, the locally stored chat records of an interrogation
 * and a per-interrogation flag. Each public instance method runs its database work in an AsyncTask
 * background step. On the main thread it then packs any results into an Intent and hands it to an
 * ActivityResultListener along with a success boolean. The static helpers convert between the
 * TableInterrogationDetailContext row and the InterrogationDetailReversion model field by field.
 * findAllRecords pages chat history backwards in time, using request time as a cursor.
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
import com.rendaro.netdoctor.database.TableInterrogationDetailContext;
import com.rendaro.netdoctor.database.TableInterrogationDetailFlag;
import com.rendaro.netdoctor.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class InterrogationDetailStore {
	private static final String logTag = InterrogationDetailStore.class.getSimpleName();

	/**
	 * Reports flag "0" when no row or more than one row matches the id, or when the single
	 * matching row has an empty flag; otherwise it reports the stored flag string. The success
	 * boolean is always true.
	 */
	public void findFlag(final String interrogationId, final ActivityResultListener callback) {
		Logger.logDebug(logTag, "findFlag interrogationId "+interrogationId);
		new AsyncTask<Void, Void, Boolean>() {
			private String flag;
			@Override
			protected Boolean doInBackground(Void... params) {
				List<TableInterrogationDetailFlag> results = TableInterrogationDetailFlag.find(TableInterrogationDetailFlag.class, "INTERROGATION_ID = ?",
						interrogationId);
				if (results.isEmpty() || results.size() > 1) {
					flag = "0";
				} else {
					flag = results.get(0).getFlag();
					if (TextUtils.isEmpty(flag)) {
						flag = "0";
					}
				}
				return true;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				Logger.logDebug(logTag, "findFlag resultFlag "+ flag);
				if (callback != null) {
					Intent data = new Intent();
					data.putExtra("flag", flag);
					callback.onResult(result, data);
				}
			}
		}.execute();
	}

	/**
	 * The record must be a TableInterrogationDetailFlag, or the cast in the background step fails.
	 * Success means update returned zero or more.
	 */
	public void updateFlag(final SugarRecord sugarRecord, final ActivityResultListener callback) {
		Logger.logDebug(logTag, "updateFlag sugarRecord "+ sugarRecord.toString());
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return SugarRecord.update((TableInterrogationDetailFlag)sugarRecord) > -1;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				Logger.logDebug(logTag, "updateFlag result "+ result);
				if (callback != null) {
					Intent data = new Intent();
					callback.onResult(result, data);
				}
			}
		}.execute();
	}

	/**
	 * 按请求时间分页查询聊天记录，结果按时间正序排列
	 */
	public void findAllRecords(final String id, final String requestTime,
							   final int size, final ActivityResultListener callback) {
		Logger.logDebug(logTag, "findAllRecord id "+id+" requestTime "+requestTime+" size "+size);
		new AsyncTask<Void, Void, Boolean>() {
			private List<InterrogationDetailReversion> reversions;
			private String nextRequestTime;

			@Override
			protected Boolean doInBackground(Void... params) {

				// Sorting newest first under a limit makes each page the size newest rows that
				// come before the cursor.
				Select queryBuilder = Select.from(TableInterrogationDetailContext.class).orderBy("request_time desc")
						.limit(String.valueOf(size));

				List<TableInterrogationDetailContext> results = null;
				// A requestTime of "0" asks for the first page, with no upper bound on
				// request_time.
				if ("0".equals(requestTime)) {
					results = queryBuilder.where("interrogation_id = ?", new String[]{id}).list();
				} else {
					results = queryBuilder
							.where("interrogation_id = ? and request_time < ?", new String[]{id, requestTime})
							.list();
				}
				// Flips the page to oldest first, so index 0 holds the oldest row and becomes the
				// cursor for the next older page. Example: size 2, stored times 1, 2, 3 and
				// requestTime "0" give 3, 2, which is reversed to 2, 3, so nextRequestTime is "2".
				// A following call with "2" yields only 1.
				Collections.reverse(results);

				if (results.isEmpty()) {
					// An empty page keeps the cursor as it was, so repeating the call returns an
					// empty page again.
					nextRequestTime = requestTime;
				} else {
					nextRequestTime = results.get(0).getRequestTime();
				}
				reversions = InterrogationDetailStore.toReversionList(results);
				// Records come back from storage with their sending and playing flags off.
				InterrogationDetailStore.resetTransientState(reversions);
				return true;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				Logger.logDebug(logTag, "findAllRecord requestTime "+requestTime+" resultReversionList "+
						Arrays.toString(reversions.toArray()));
				if (callback != null) {
					Intent data = new Intent();
					data.putExtra("reversionList", (Serializable) reversions);
					data.putExtra("requestTime", nextRequestTime);

					callback.onResult(result, data);
				}
			}
		}.execute();
	}

	public void saveRecord(final ChatRecord chatRecord, final ActivityResultListener callback) {
		Logger.logDebug(logTag, "save hjRecord "+chatRecord);
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// The ChatRecord must be an InterrogationDetailReversion for the cast to succeed.
				// A negative id from save counts as failure.
				final TableInterrogationDetailContext sugarRecord = InterrogationDetailStore.toContext((InterrogationDetailReversion)chatRecord);
				final long id = sugarRecord.save();
				return id > -1;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (callback != null) {
					Intent data = new Intent();
					callback.onResult(result, data);
				}
			}
		}.execute();
	}

	public void saveRecords(final List<? extends ChatRecord> chatRecords, final ActivityResultListener callback) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				final List<TableInterrogationDetailContext> sugarRecords =
						InterrogationDetailStore.toContextList(chatRecords);
				// Saves every row in one transaction; the result is true whenever saveInTx returns
				// without throwing.
				SugarRecord.saveInTx(sugarRecords);
				return true;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (callback != null) {
					Intent data = new Intent();
					callback.onResult(result, data);
				}
			}
		}.execute();
	}

	/**
	 * A null reversion yields an empty row rather than null. The row holds a single path, so only
	 * the first entry of the file path list is stored and later entries are dropped.
	 */
	public static TableInterrogationDetailContext toContext(InterrogationDetailReversion reversion) {
		TableInterrogationDetailContext sugarRecord = new TableInterrogationDetailContext();
		if (reversion != null) {
			sugarRecord.setUuid(reversion.getUuid());
			sugarRecord.setServerId(reversion.getId());
			sugarRecord.setInterrogationId(reversion.getInterrogationId());
			sugarRecord.setAudioDuration(reversion.getAudioDuration());
			sugarRecord.setDoctorId(reversion.getDoctorId());
			sugarRecord.setImgfile(reversion.getImgfile());
			sugarRecord.setMsgType(reversion.getMsgType());
			sugarRecord.setPlaying(reversion.isPlaying());
			sugarRecord.setReadStatus(reversion.getReadStatus());
			sugarRecord.setRequestContent(reversion.getRequestContent());
			sugarRecord.setRequestTime(reversion.getRequestTime());
			sugarRecord.setRequestTimeFormat(reversion.getRequestTimeFormat());
			sugarRecord.setSendfail(reversion.isSendfail());
			sugarRecord.setSending(reversion.isSending());
			sugarRecord.setShowCutoffLine(reversion.isShowCutoffLine());
			sugarRecord.setType(reversion.getType());
			sugarRecord.setUserIcon(reversion.getUserIcon());

			List<String> fileIdList = reversion.getFilePath();
			if (fileIdList != null && !fileIdList.isEmpty()) {
				sugarRecord.setFilePath(fileIdList.get(0));
			}
		}
		return sugarRecord;
	}

	/**
	 * A null list yields an empty list. Every element must be an InterrogationDetailReversion, or
	 * the cast throws.
	 */
	public static List<TableInterrogationDetailContext> toContextList(List<? extends ChatRecord> chatRecordList) {
		List<TableInterrogationDetailContext> sugarRecords = new ArrayList<>();
		if (chatRecordList != null) {
			for (ChatRecord chatRecord : chatRecordList) {
				sugarRecords.add(toContext((InterrogationDetailReversion)chatRecord));
			}
		}
		return sugarRecords;
	}

	/**
	 * The stored path is wrapped in a one-element list even when it is null, so a round trip
	 * through toContext and toReversion keeps only the first path.
	 */
	public static InterrogationDetailReversion toReversion(TableInterrogationDetailContext sugarRecord) {
		InterrogationDetailReversion reversion = new InterrogationDetailReversion();
		if (sugarRecord != null) {
			reversion.setUuid(sugarRecord.getUuid());
			reversion.setId(sugarRecord.getServerId());
			reversion.setInterrogationId(sugarRecord.getInterrogationId());
			reversion.setAudioDuration(sugarRecord.getAudioDuration());
			reversion.setDoctorId(sugarRecord.getDoctorId());
			reversion.setImgfile(sugarRecord.getImgfile());
			reversion.setMsgType(sugarRecord.getMsgType());
			reversion.setPlaying(sugarRecord.isPlaying());
			reversion.setReadStatus(sugarRecord.getReadStatus());
			reversion.setRequestContent(sugarRecord.getRequestContent());
			reversion.setRequestTime(sugarRecord.getRequestTime());
			reversion.setRequestTimeFormat(sugarRecord.getRequestTimeFormat());
			reversion.setSendfail(sugarRecord.isSendfail());
			reversion.setSending(sugarRecord.isSending());
			reversion.setShowCutoffLine(sugarRecord.isShowCutoffLine());
			reversion.setType(sugarRecord.getType());
			reversion.setUserIcon(sugarRecord.getUserIcon());

			List<String> filePath = new ArrayList<String>();
			filePath.add(sugarRecord.getFilePath());
			reversion.setFilePath(filePath);
		}
		return reversion;
	}

	public static List<InterrogationDetailReversion> toReversionList(List<TableInterrogationDetailContext> sugarRecords) {
		List<InterrogationDetailReversion> reversions = new ArrayList<>();
		if (sugarRecords != null) {
			for (TableInterrogationDetailContext sugarRecord : sugarRecords) {
				reversions.add(toReversion(sugarRecord));
			}
		}
		return reversions;
	}

	/**
	 * Clears the sending and playing flags in place on each reversion; a null list is ignored.
	 */
	public static void resetTransientState(List<InterrogationDetailReversion> reversionList) {
		if (reversionList != null) {
			for (InterrogationDetailReversion reversion : reversionList) {
				if (reversion.isSending()) {
					reversion.setSending(false);
				}
				if (reversion.isPlaying()) {
					reversion.setPlaying(false);
				}
			}
		}
	}

}
