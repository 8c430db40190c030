/*
 * Base for the database task classes: it keeps the Context passed to the constructor and defines
 * the integer result codes that subclasses report through UICallBack.
 */
package cn.mellerex.btsp.enhanced.android.db.task;

import android.content.Context;

/**
 * 数据库操作，都应该由ui触发，如果是界面有线程类，应该把真正线程放到这里来
 */
public class BaseDbTask {
    /**
     * Negative codes each stand for a different kind of failure.
     */
    public static final int RESULT_CODE_FAIL = -1;
    public static final int RESULT_CODE_NO_DATA_CHANGE = 0;
    public static final int RESULT_CODE_SUCCESS = 1;
    public static final int RESULT_CODE_NO_NETWORK = -2;
    public static final int RESULT_CODE_NO_DATA = -3;
    public static final int RESULT_CODE_SERVER_ERROR = -4;
    
    protected Context context;

    public BaseDbTask(Context context) {
        this.context = context;
    }
}
