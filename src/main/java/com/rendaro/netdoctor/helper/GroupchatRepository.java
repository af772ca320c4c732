/*
 * Stores group chat flags and message records in local Sugar ORM tables and reads them back,
 * always limited to the doctor id from CommonUtil. Each instance operation runs its database work
 * in an AsyncTask and reports from onPostExecute to an ActivityResultListener, with a success flag
 * and an Intent whose extras carry any data. Writes replace rows instead of updating them:
 * buildTeamConditions and findExistingRecord find the matching rows, which are deleted before the
 * new row is saved. The static converters map between GroupchatRecord and its TableGroupchatRecord
 * row.
 */
package com.rendaro.netdoctor.helper;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.orm.SugarRecord;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.orm.util.NamingHelper;
import com.rendaro.netdoctor.callback.ActivityResultListener;
import com.rendaro.netdoctor.data.ChatRecord;
import com.rendaro.netdoctor.data.GroupchatRecord;
import com.rendaro.netdoctor.database.TableGroupchatInfo;
import com.rendaro.netdoctor.database.TableGroupchatRecord;
import com.rendaro.netdoctor.util.CommonUtil;
import com.rendaro.netdoctor.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** 群聊标志与消息记录的本地存储操作。 */
public class GroupchatRepository {

  private static final String TAG = GroupchatRepository.class.getSimpleName();

  /** 查找群聊的标志 */
  public void findFlag(final String teamId, final ActivityResultListener callback) {
    Logger.logDebug(TAG, "findFlag teamId " + teamId);
    new AsyncTask<Void, Void, Boolean>() {
      // Written in doInBackground and read in onPostExecute, which AsyncTask runs only after the
      // background step finishes.
      private String flag;

      @Override
      protected Boolean doInBackground(Void... params) {
        String flagRet = "0";
        List<TableGroupchatInfo> list = Select.from(TableGroupchatInfo.class)
                .where(buildTeamConditions(teamId)).list();
        // Clearing duplicates here means the next updateFlag leaves a single row. The task still
        // reports true, so callers see this case only as flag "0".
        if (list.isEmpty() || list.size() > 1) {// 无记录或有多条记录时删除并返回0
          flagRet = "0";
          for (TableGroupchatInfo info : list) {
            if (info != null) {
              info.delete();
            }
          }
        }else {
          flagRet = list.get(0).getFlag();
          // A row with an empty flag reads as "0", the same as having no row.
          if (TextUtils.isEmpty(flagRet)) {
            flagRet = "0";
          }
        }
        flag=flagRet;
        return true;
      }

      @Override
      protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        Logger.logDebug(TAG, "findFlag resultFlag " + flag);
        if (callback != null) {
          Intent intent = new Intent();
          intent.putExtra("flag", flag);
          callback.onResult(result, intent);
        }
      }
    }.execute();
  }

  /** 更新群聊的标志 */
  public void updateFlag(final SugarRecord sugarRecord, final ActivityResultListener callback) {
    Logger.logDebug(TAG, "updateFlag sugarRecord " + sugarRecord.toString());
    new AsyncTask<Void, Void, Boolean>() {
      @Override
      protected Boolean doInBackground(Void... params) {
        Boolean result = false;
        // Any other record type skips the database and reports false.
        if (sugarRecord instanceof TableGroupchatInfo) {
          TableGroupchatInfo info = (TableGroupchatInfo) sugarRecord;
          // Every existing row for this team and doctor is deleted first, so after the save one
          // row holds the flag.
          List<TableGroupchatInfo> list = Select.from(TableGroupchatInfo.class)
                  .where(buildTeamConditions(info.getTeamId())).list();
          if (list != null) {
            for (TableGroupchatInfo tableGroupchatInfo : list) {
              tableGroupchatInfo.delete();
            }
          }

          // save returns a row id, so any value above -1 counts as success.
          result = info.save() > -1;
        }
        return result;
      }

      @Override
      protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        Logger.logDebug(TAG, "updateFlag result " + result);
        if (callback != null) {
          Intent intent = new Intent();
          callback.onResult(result, intent);
        }
      }
    }.execute();
  }

  public void findRecord(final String teamId, final String requestTime, final int size,
                         final ActivityResultListener callback) {
    Logger.logDebug(TAG,
        "findRecord teamId " + teamId + " requestTime " + requestTime + " size " + size);
    // A missing team id or cursor skips the query and reports false straight away on the calling
    // thread.
    if (!TextUtils.isEmpty(teamId) && !TextUtils.isEmpty(requestTime)) {
      new AsyncTask<Void, Void, Boolean>() {
        private List<GroupchatRecord> records;
        private String lastRequestTime;

        @Override
        protected Boolean doInBackground(Void... params) {
          // Sorting newest first before the limit keeps the size rows nearest the cursor.
          Select<TableGroupchatRecord> condition =
                  Select
                          .from(TableGroupchatRecord.class)
                          .where(buildTeamConditions(teamId))
                          .orderBy("request_time desc").limit(String.valueOf(size));
          // "0" asks for the latest page; any other value pages backwards to rows strictly older
          // than that request time.
          if (!"0".equals(requestTime)) {
            condition = condition.and(Condition.prop("request_time").lt(requestTime));
          }

          List<TableGroupchatRecord> list = condition.list();
          // Reversing gives oldest-first order, which puts the oldest row at index 0 and makes its
          // time the next cursor. With times 10 to 50 and size 2, "0" returns 40,50 with cursor
          // 40, and a call with "40" then returns 20,30 with cursor 20.
          Collections.reverse(list);

          // An empty page hands back the cursor it was given.
          if (list.isEmpty()) {
            lastRequestTime = requestTime;
          } else {
            lastRequestTime = list.get(0).getRequestTime();
          }
          records = toGroupchatRecords(list);
          // Stored sending and playing flags are reset, so loaded records never show as still in
          // progress.
          clearTransientStates(records);
          return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
          super.onPostExecute(result);
          Logger.logDebug(TAG,
              "findAllRecord requestTime " + requestTime + " resultGroupchatRecordList " + Arrays
                  .toString(records.toArray()));
          if (callback != null) {
            Intent intent = new Intent();
            // toGroupchatRecords builds an ArrayList, which is why the Serializable cast holds.
            intent.putExtra("recordList", (Serializable) records);
            intent.putExtra("requestTime", lastRequestTime);
            callback.onResult(result, intent);
          }
        }
      }.execute();
    } else {
      if (callback != null) {
        callback.onResult(false, new Intent());
      }
    }
  }

  /**
   * Matches rows of the current doctor and the given team. Column names come from NamingHelper, so
   * they follow the tables' field-to-column mapping.
   */
  private Condition[] buildTeamConditions(String teamId) {
    return new Condition[] {
        Condition.prop(NamingHelper.toSQLNameDefault("doctorId"))
            .eq(CommonUtil.getDoctorId()),
        Condition.prop(NamingHelper.toSQLNameDefault("teamId")).eq(teamId)
    };
  }

  public void saveRecord(final ChatRecord chatRecord, final ActivityResultListener callback) {
    Logger.logDebug(TAG, "save hjRecord " + chatRecord);
    new AsyncTask<Void, Void, Boolean>() {

      @Override
      protected Boolean doInBackground(Void... params) {
        // The cast means only GroupchatRecord instances work here; any other ChatRecord type fails
        // with a ClassCastException in the background task.
        return saveGroupchatRecord((GroupchatRecord) chatRecord);
      }

      @Override
      protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
          Intent intent = new Intent();
          callback.onResult(result, intent);
        }
      }
    }.execute();
  }

  public void saveRecords(final List<? extends ChatRecord> records, final ActivityResultListener callback) {
    new AsyncTask<Void, Void, Boolean>() {

      @Override
      protected Boolean doInBackground(Void... params) {
        // Each record is upserted on its own, with no transaction, and the task reports true
        // whatever the individual saves returned.
        for (TableGroupchatRecord entity : toTableRecords(records)) {
          upsertRecord(entity);
        }
        return true;
      }

      @Override
      protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
          Intent intent = new Intent();
          callback.onResult(result, intent);
        }
      }
    }.execute();
  }

  /** 查找我所在的全部的群聊 */
  public void loadTeamIds(final ActivityResultListener callback) {
    new AsyncTask<Void, Void, ArrayList<String>>() {
      @Override
      protected ArrayList<String> doInBackground(Void... params) {
        ArrayList<String> teamIdList = new ArrayList<>();
        // Rows are ordered by team id, so the list comes out sorted with each id once.
        Condition condition = Condition
            .prop(NamingHelper.toSQLNameDefault("doctorId"))
            .eq(CommonUtil.getDoctorId());
        List<TableGroupchatInfo> infoList = Select
            .from(TableGroupchatInfo.class)
            .where(condition)
            .orderBy(NamingHelper.toSQLNameDefault("teamId"))
            .list();
        for (TableGroupchatInfo info : infoList) {
          // Rows with an empty team id are deleted as they are met and left out of the list.
          if (TextUtils.isEmpty(info.getTeamId())) {
            info.delete();
            continue;
          }
          if (!teamIdList.contains(info.getTeamId())) {
            teamIdList.add(info.getTeamId());
          }
        }
        return teamIdList;
      }

      @Override
      protected void onPostExecute(ArrayList<String> result) {
        super.onPostExecute(result);
        if (callback != null) {
          Intent intent = new Intent();
          intent.putStringArrayListExtra("teamIdList", result);
          // Always reports success; an empty list means no groups are stored for this doctor.
          callback.onResult(true, intent);
        }
      }
    }.execute();
  }

  /** 查找有聊天记录的全部群聊 */
  public void loadRecordTeamIds(final ActivityResultListener callback) {
    new AsyncTask<Void, Void, ArrayList<String>>() {
      @Override
      protected ArrayList<String> doInBackground(Void... params) {
        ArrayList<String> teamIdList = new ArrayList<>();
        Condition condition = Condition
            .prop(NamingHelper.toSQLNameDefault("doctorId"))
            .eq(CommonUtil.getDoctorId());
        List<TableGroupchatRecord> recordList = Select
            .from(TableGroupchatRecord.class)
            .where(condition)
            .orderBy(NamingHelper.toSQLNameDefault("teamId"))
            .list();

        // Uses the same clean-up and de-duplication as loadTeamIds, but over message rows, so only
        // teams with stored messages are listed.
        for (TableGroupchatRecord record : recordList) {
          if (TextUtils.isEmpty(record.getTeamId())) {
            record.delete();
            continue;
          }
          if (!teamIdList.contains(record.getTeamId())) {
            teamIdList.add(record.getTeamId());
          }
        }
        return teamIdList;
      }

      @Override
      protected void onPostExecute(ArrayList<String> result) {
        super.onPostExecute(result);
        if (callback != null) {
          Intent intent = new Intent();
          intent.putStringArrayListExtra("teamIdList", result);
          callback.onResult(true, intent);
        }
      }
    }.execute();
  }

  public void deleteTeamInfo(final String teamId, final ActivityResultListener callback) {
    // An empty team id reports false without starting a task.
    if (TextUtils.isEmpty(teamId)) {
      if (callback != null) {
        callback.onResult(false, new Intent());
      }
      return;
    }
    new AsyncTask<Void, Void, Boolean>() {
      @Override
      protected Boolean doInBackground(Void... params) {
        // The raw where clause names the TEAM_ID and DOCTOR_ID columns directly, so it has to
        // match the names NamingHelper produces for teamId and doctorId.
        long deleteCount = SugarRecord.deleteAll(
                TableGroupchatInfo.class,
                "TEAM_ID = ? AND DOCTOR_ID = ?",
                teamId,
                CommonUtil.getDoctorId());
        // Success means at least one row was removed; a team with no stored info reports false.
        return deleteCount > 0;
      }

      @Override
      protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
          callback.onResult(result, new Intent());
        }
      }
    }.execute();
  }

  public void deleteTeamRecords(final String teamId, final ActivityResultListener callback) {
    if (TextUtils.isEmpty(teamId)) {
      if (callback != null) {
        callback.onResult(false, new Intent());
      }
      return;
    }
    new AsyncTask<Void, Void, Boolean>() {
      @Override
      protected Boolean doInBackground(Void... params) {
        // Removes only this doctor's messages for the team; as in deleteTeamInfo, success needs at
        // least one deleted row.
        long deleteCount = SugarRecord.deleteAll(
                TableGroupchatRecord.class,
                "TEAM_ID = ? AND DOCTOR_ID = ?",
                teamId,
                CommonUtil.getDoctorId());
        return deleteCount > 0;
      }

      @Override
      protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
          callback.onResult(result, new Intent());
        }
      }
    }.execute();
  }

  /**
   * Called on saveRecord's background thread.
   */
  private boolean saveGroupchatRecord(GroupchatRecord groupchatRecord) {
    return upsertRecord(toTableRecord(groupchatRecord));
  }

  /**
   * Replaces any stored copy of the same message, matched by team and uuid. The doctor id is
   * stamped first, so the lookup and the saved row use the same owner.
   */
  private boolean upsertRecord(TableGroupchatRecord entity) {
    entity.setDoctorId(CommonUtil.getDoctorId());
    TableGroupchatRecord cacheRecord = findExistingRecord(entity);
    if (cacheRecord != null) {
      // A read status of "1" is carried over from the stored copy, so an incoming record cannot
      // turn a read message back to unread.
      if ("1".equals(cacheRecord.getReadStatus())) {
        entity.setReadStatus("1");
      }
      // The old row is removed before the new one is saved, leaving one row per uuid.
      cacheRecord.delete();
    }
    return entity.save() > -1;
  }

  /**
   * Returns the single stored row for the entity's team and uuid, or null when there is none.
   */
  private TableGroupchatRecord findExistingRecord(TableGroupchatRecord entity) {
    Condition[] condition = buildTeamConditions(entity.getTeamId());
    Condition condition2 = Condition.prop(NamingHelper.toSQLNameDefault("uuid"))
            .eq(entity.getUuid());
    List<TableGroupchatRecord> list = Select
            .from(TableGroupchatRecord.class)
            .where(condition)
            .and(condition2)
            .list();

    if (list.isEmpty()) {
      return null;
    }

    if (list.size() == 1) {
      return list.get(0);
    }

    // When there is more than one match, all of them are deleted and null is returned, so
    // upsertRecord saves a single row in their place.
    for (TableGroupchatRecord record : list) {
      record.delete();
    }
    return null;
  }

  /** 查找我所有的群聊信息 */
  public void findMyTeamInfo(final ActivityResultListener callback) {
    new AsyncTask<Void, Void, Boolean>() {
      private ArrayList<TableGroupchatInfo> teamInfos;

      @Override
      protected Boolean doInBackground(Void... params) {
        Condition condition = Condition
                .prop(NamingHelper.toSQLNameDefault("doctorId"))
                .eq(CommonUtil.getDoctorId());

        // 查询结果强转为 ArrayList。
        teamInfos = (ArrayList<TableGroupchatInfo>) Select
                .from(TableGroupchatInfo.class)
                .where(condition)
                .list();

        Logger.logDebug(TAG, "findMyTeamInfo " + Arrays.toString(teamInfos.toArray()));
        return true;
      }

      @Override
      protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
          Intent intent = new Intent();
          // The list goes in as a Serializable extra, which the ArrayList type of teamInfos
          // allows.
          intent.putExtra("teamInfoList", teamInfos);
          callback.onResult(result, intent);
        }
      }
    }.execute();
  }

  /**
   * A null record yields an empty entity. Only the first file path is kept, because the table
   * column holds a single path.
   */
  public static TableGroupchatRecord toTableRecord(GroupchatRecord groupchatRecord) {
    TableGroupchatRecord entity = new TableGroupchatRecord();
    if (groupchatRecord != null) {
      entity.setRecId(groupchatRecord.getId());
      entity.setUuid(groupchatRecord.getUuid());
      entity.setTeamId(groupchatRecord.getTeamId());
      entity.setUserId(groupchatRecord.getUserId());
      entity.setUserName(groupchatRecord.getUserName());
      entity.setAudioDuration(groupchatRecord.getAudioDuration());
      entity.setImgfile(groupchatRecord.getImgfile());
      entity.setMsgType(groupchatRecord.getMsgType());
      entity.setPlaying(groupchatRecord.isPlaying());
      entity.setReadStatus(groupchatRecord.getReadStatus());
      entity.setRequestContent(groupchatRecord.getRequestContent());
      entity.setRequestTime(groupchatRecord.getRequestTime());
      entity.setRequestTimeFormat(groupchatRecord.getRequestTimeFormat());
      entity.setSendfail(groupchatRecord.isSendfail());
      entity.setSending(groupchatRecord.isSending());
      entity.setType(groupchatRecord.getType());
      entity.setUserIcon(groupchatRecord.getUserIcon());
      List<String> filePathList = groupchatRecord.getFilePath();
      if (filePathList != null && !filePathList.isEmpty()) {
        entity.setFilePath(filePathList.get(0));
      }
    }
    return entity;
  }

  /**
   * Each element is cast to GroupchatRecord, so a list of another ChatRecord type fails here; a
   * null list gives an empty result.
   */
  public static List<TableGroupchatRecord> toTableRecords(List<? extends ChatRecord> records) {
    List<TableGroupchatRecord> entityList = new ArrayList<>();
    if (records != null) {
      for (ChatRecord record : records) {
        entityList.add(toTableRecord((GroupchatRecord) record));
      }
    }
    return entityList;
  }

  /**
   * A null entity yields an empty record.
   */
  public static GroupchatRecord toGroupchatRecord(TableGroupchatRecord entity) {
    GroupchatRecord groupchatRecord = new GroupchatRecord();
    if (entity != null) {
      groupchatRecord.setId(entity.getRecId());
      groupchatRecord.setUuid(entity.getUuid());
      groupchatRecord.setTeamId(entity.getTeamId());
      groupchatRecord.setUserId(entity.getUserId());
      groupchatRecord.setUserName(entity.getUserName());
      groupchatRecord.setAudioDuration(entity.getAudioDuration());
      groupchatRecord.setImgfile(entity.getImgfile());
      groupchatRecord.setMsgType(entity.getMsgType());
      groupchatRecord.setPlaying(entity.isPlaying());
      groupchatRecord.setReadStatus(entity.getReadStatus());
      groupchatRecord.setRequestContent(entity.getRequestContent());
      groupchatRecord.setRequestTime(entity.getRequestTime());
      groupchatRecord.setRequestTimeFormat(entity.getRequestTimeFormat());
      groupchatRecord.setSendfail(entity.isSendfail());
      groupchatRecord.setSending(entity.isSending());
      groupchatRecord.setShowCutoffLine(entity.isShowCutoffLine());
      groupchatRecord.setType(entity.getType());
      groupchatRecord.setUserIcon(entity.getUserIcon());
      // The file path list always has exactly one element, which is null when the row stored no
      // path.
      List<String> filePaths = new ArrayList<>();
      filePaths.add(entity.getFilePath());
      groupchatRecord.setFilePath(filePaths);
    }
    return groupchatRecord;
  }

  public static List<GroupchatRecord> toGroupchatRecords(List<TableGroupchatRecord> entities) {
    List<GroupchatRecord> groupchatRecords = new ArrayList<>();
    if (entities != null) {
      for (TableGroupchatRecord entity : entities) {
        groupchatRecords.add(toGroupchatRecord(entity));
      }
    }
    return groupchatRecords;
  }

  /**
   * Resets the sending and playing flags in place on the given records; a null list is ignored.
   */
  public static void clearTransientStates(List<GroupchatRecord> records) {
    if (records != null) {
      for (ChatRecord record : records) {
        if (record.isSending()) {
          record.setSending(false);
        }
        if (record.isPlaying()) {
          record.setPlaying(false);
        }
      }
    }
  }
}
