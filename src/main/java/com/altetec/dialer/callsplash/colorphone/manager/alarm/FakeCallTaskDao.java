/*
 * Stores fake-call tasks through the LiteOrm instance from DatabaseManager. save packs the caller
 * details into FakeCallTask fields whose names differ from their contents, and the other methods
 * read them back that way: the request code lives in callType and the trigger time in taskId.
 */
package com.altetec.dialer.callsplash.colorphone.manager.alarm;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.altetec.dialer.callsplash.colorphone.entity.FakeCallTask;
import com.altetec.dialer.callsplash.colorphone.manager.DatabaseManager;

import java.util.List;

public class FakeCallTaskDao {

    private static FakeCallTaskDao instance;

    public static FakeCallTaskDao getInstance() {
        synchronized (FakeCallTaskDao.class) {
            if (instance == null) instance = new FakeCallTaskDao();
            return instance;
        }
    }

    private FakeCallTaskDao() {

    }

    public void save(int photoId, String photoUriStr, String name, String number,
                     long taskId, int requestCode) {
        FakeCallTask fakeCallTask = new FakeCallTask();
        // The mapping is preset index into duration, photo URI into title, name into subtitle,
        // number into avatarPath and request code into callType; getRequestCode depends on this
        // layout.
        fakeCallTask.duration = photoId;
        fakeCallTask.title = photoUriStr;
        fakeCallTask.subtitle = name;
        fakeCallTask.avatarPath = number;
        fakeCallTask.taskId = taskId;
        fakeCallTask.callType = requestCode;
        fakeCallTask.createTime = System.currentTimeMillis();
        DatabaseManager.getInstance().liteOrm().save(fakeCallTask);
    }

    public List<FakeCallTask> getAllByCreateTime() {
        // Returns the newest tasks first, ordered by create_time, which save stamps with the
        // current time.
        return DatabaseManager.getInstance().liteOrm().query(
                new QueryBuilder<>(FakeCallTask.class)
                        .appendOrderDescBy("create_time")
                        .distinct(true)
        );
    }

    public void remove(long taskId) {
        DatabaseManager.getInstance().liteOrm().delete(
                new WhereBuilder(FakeCallTask.class).where("id = ?",
                        new String[]{"" + taskId} ));
    }

    public int getRequestCode(long taskId) {
        FakeCallTask task = DatabaseManager.getInstance().liteOrm().queryById(taskId, FakeCallTask.class);
        return task != null ? task.callType : -1;
    }
}
