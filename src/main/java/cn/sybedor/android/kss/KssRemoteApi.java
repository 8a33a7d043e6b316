package cn.sybedor.android.kss;

import cn.sybedor.android.exception.KscException;
import cn.sybedor.android.kss.upload.UploadFileInfo;
import cn.sybedor.android.kss.upload.UploadTask;

import com.xiaomi.opensdk.exception.ServerException;

import java.io.File;

/**
 * 网盘服务端的接口，由使用者实现，{@link KssMaster}通过它请求上传、提交上传和请求下载。
 *
 * @param <T> 远端文件的描述
 */
public interface KssRemoteApi<T> {

	/**
	 * 请求上传文件，服务端返回需要上传的小块。
	 */
	public IKssUploadRequestResult requestUpload(File path, T target, UploadFileInfo fileInfo)
			throws KscException, InterruptedException, ServerException;

	/**
	 * 全部小块上传后提交上传任务。
	 */
	public void commitUpload(File path, T target, UploadTask task)
			throws KscException, InterruptedException, ServerException;

	/**
	 * 请求下载文件，服务端返回文件各块的地址。
	 */
	public IKssDownloadRequestResult requestDownload(T target)
			throws KscException, InterruptedException, ServerException;
}
