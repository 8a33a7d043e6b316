// Stand-in for the cloud-storage SDK's IKscTransferListener (cn.sybedor.android.http), the part of that partly vendored
// SDK that is not in the tree: told the totals, positions and increments of a transfer.
package cn.sybedor.android.http;

public interface IKscTransferListener {

    void setSendTotal(long total);

    void setReceiveTotal(long total);

    void setSendPos(long pos);

    void setReceivePos(long pos);

    void sended(long len);

    void received(long len);
}
