/*
 * Drives file uploads and downloads against a remote API. An upload looks up or requests a task
 * under an id derived from the file and the target, uploads blocks until the task is completed,
 * then commits. A ServerException on commit clears the stored task and restarts once with a new
 * request. A download requests a task from the remote API, checks its status and hands it to the
 * downloader. Uploader and downloader share one HTTP client and the optional task store.
 */
package cn.sybedor.android.kss;

import android.content.Context;
import android.text.TextUtils;

import cn.sybedor.android.exception.KscException;
import cn.sybedor.android.exception.KscFileException;
import cn.sybedor.android.exception.ServerMsgException;
import cn.sybedor.android.http.IKscTransferListener;
import cn.sybedor.android.http.KscHttpTransmitter;
import cn.sybedor.android.kss.upload.UploadFileInfo;
import cn.sybedor.android.kss.upload.UploadTaskStore;
import cn.sybedor.android.utils.AppInfoUtils;

import com.xiaomi.opensdk.exception.ServerException;

import java.io.File;

/**
 * 处理网盘文件上传下载的逻辑。
 * 
 * 上传过程首先调用requestUpload获得上传任务。如果任务中的小块尚未全部上传，则继续上传小块；
 * 全部上传后调用commitUpload提交。提交时服务器出错，会清理该任务并重新调用requestUpload，
 * 只重试一次。
 */
@Deprecated
public class KssMaster<T extends KssMaster.IRemote> implements KssTransfer {

	/**
	 * The remote key is part of the upload task id, so the same file sent to different targets
	 * gets separate tasks.
	 */
	public interface IRemote {
		public String getRemoteKey();
	}

	private final KssRemoteApi<? super T> remoteApi;
	private final UploadTaskStore taskStore;

	private final cn.sybedor.android.kss.upload.KssUploader uploader;
	private final cn.sybedor.android.kss.download.KssDownloader downloader;

	public KssMaster(Context context, KssRemoteApi<? super T> remoteApi,
			UploadDbHelper taskStoreHelper) {
		this.remoteApi = remoteApi;

		// With no helper nothing is persisted: each lookup requests a new task from the server and
		// deleteUploadTask does nothing.
		if (taskStoreHelper == null) {
			this.taskStore = null;
		} else {
			this.taskStore = new UploadTaskStore(context, taskStoreHelper);
		}

		KscHttpTransmitter client = new KscHttpTransmitter(context);
		client.configure(4, buildUserAgent(context));

		uploader = new cn.sybedor.android.kss.upload.KssUploader(client, taskStore);
		downloader = new cn.sybedor.android.kss.download.KssDownloader(client);
	}

	public void upload(File path, T target, IKscTransferListener tListener)
			throws KscException, InterruptedException, ServerException {
		// Empty, unreadable and missing files are all rejected with code 500003.
		if (path == null || !path.isFile() || !path.canRead() || path.length() <= 0) {
			throw new KscFileException(500003, path
					+ " is not a exist file.");
		}

		UploadFileInfo fileInfo = UploadFileInfo.fromFile(path);
		// Example: "/sd/a.txt", remote key "k1" and content key "c" hash the string
		// "/sd/a.txt:k1:c", so a later call for the same content resumes the stored task.
		int taskId = computeTaskId(path, target, fileInfo);

		boolean cleaned = false;

		// The outer loop restarts with a fresh task after a failed commit; the cleaned flag lets
		// this happen only once.
		retry: while (true) {
			cn.sybedor.android.kss.upload.UploadTask task = null;
			// Thread.interrupted clears the interrupt flag; once set, the loop exits and
			// InterruptedException is thrown below.
			while (!Thread.interrupted()) {
				if (task == null || task.needsRefresh()) {
					task = obtainUploadTask(path, target, fileInfo, taskId);
				}
				if (task == null) {
					if (tListener != null) {
						tListener.setSendTotal(path.length());
						tListener.setSendPos(path.length());
					}
					return;
				}
				if (!task.isCompleted()) {
					// 继续上传
					uploader.upload(path, tListener, taskId, task);
					// The loop continues so the same task is checked again, and refreshed if it
					// needs it, before commit.
					continue;
				}
				try {
					remoteApi.commitUpload(path, target, task);
					if (tListener != null) {
						tListener.setSendTotal(path.length());
						tListener.setSendPos(path.length());
					}
					deleteUploadTask(taskId);
				} catch (ServerException e) {
					if (cleaned) {
						throw e;
					}
					// 清理该上传任务后重新请求上传
					deleteUploadTask(taskId);
					cleaned = true;
					continue retry;
				}
				// 完成直接返回
				return;
			}
			throw new InterruptedException();
		}
	}

	public void download(T r, File dstPath, IKscTransferListener tListener, boolean continueTransfer)
			throws KscException, InterruptedException, ServerException {

		// 检查
		if (dstPath == null) {
			throw new KscFileException(500003,
					"Save path can't be null.");
		}

		IKssDownloadRequestResult downloadTask = remoteApi.requestDownload(r);
		if (downloadTask == null
				|| downloadTask.getStatus() != IKssDownloadRequestResult.STATUS_OK) {
			String msg = downloadTask == null ? null : downloadTask.getMessage();
			// An empty or missing message gives a generic KscException 503000; a server message
			// gives a ServerMsgException.
			if (TextUtils.isEmpty(msg)) {
				throw new KscException(503000,
						"Unknow error when requestDownload.");
			} else {
				throw new ServerMsgException(200, msg, "Failed on requestDownload");
			}
		}

		downloader.download(dstPath, continueTransfer, tListener, downloadTask);
	}

	public void cancelDownload(File path) {
		downloader.cancel(path);
	}

	private cn.sybedor.android.kss.upload.UploadTask obtainUploadTask(File path, T target,
			UploadFileInfo fileInfo, int taskId)
			throws KscException, InterruptedException, ServerException {
		cn.sybedor.android.kss.upload.UploadTask task;

		final UploadTaskStore taskStore = this.taskStore;
		task = taskStore == null ? null : taskStore.getTask(taskId);
		// A stored task is reused as is; only when none exists is a new one requested and saved
		// under the same id.
		if (task == null) {
			// 生成新任务
			IKssUploadRequestResult requestTask = remoteApi.requestUpload(path,
					target, fileInfo);

			task = new cn.sybedor.android.kss.upload.UploadTask(fileInfo, requestTask);
			if (taskStore != null) {
				taskStore.saveTask(taskId, task);
			}
		}
		return task;
	}

	private void deleteUploadTask(int taskId) throws InterruptedException {
		UploadTaskStore taskStore = this.taskStore;
		if (taskStore == null) return;
		taskStore.removeTask(taskId);
	}

	private static int computeTaskId(File path, IRemote target,
			UploadFileInfo fileInfo) {
		String info = fileInfo == null ? "" : fileInfo.getContentKey();
		String taskKey = path + ":" + target.getRemoteKey() + ":" + info;
		return taskKey.hashCode();
	}

	private static String buildUserAgent(Context context) {
		return String.format("KssRC4/1.0 %s/%s S3SDK/%s",
				context.getPackageName(), AppInfoUtils.getVersion(context), "0.9.0a");
	}

}
