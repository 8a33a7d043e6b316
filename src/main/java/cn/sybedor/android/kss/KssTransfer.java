package cn.sybedor.android.kss;

/**
 * 网盘文件传送的实现（上传与下载），如{@link KssMaster}。
 */
public interface KssTransfer {
}
