package cn.sybedor.android.kss;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 保存上传任务的数据库，由使用者提供给{@link KssMaster}，上传中断后可以续传。
 * 为null时不保存任务。
 */
public abstract class UploadDbHelper extends SQLiteOpenHelper {

	public UploadDbHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}
}
