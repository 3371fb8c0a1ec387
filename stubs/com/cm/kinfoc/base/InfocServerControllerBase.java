package com.cm.kinfoc.base;

/**
 * Stands in for InfocServerControllerBase of the infoc reporting SDK (proprietary, not to be had
 * here): the types through which the SDK asks the app's controller what its server allows.
 */
public abstract class InfocServerControllerBase {

    public enum CONTROLLERTYPE {
        REP_PRIVATE_DATA
    }

    public interface IResultCallback {
        void onResult(CONTROLLERTYPE type, boolean result, Object extra);
    }

    /**
     * One request queued on mAsyncConsumer: its kind and whom to answer.
     */
    public static class ConsumerItem {
        public int mCItemType;
        public IResultCallback mCb;

        public ConsumerItem(int type, IResultCallback cb) {
            mCItemType = type;
            mCb = cb;
        }
    }

    protected AsyncConsumerTask<ConsumerItem> mAsyncConsumer;

    /**
     * Answers cb, later and on another thread, whether private data may be reported.
     */
    public abstract void getInfocRepPrivateDataAval(IResultCallback cb);
}
