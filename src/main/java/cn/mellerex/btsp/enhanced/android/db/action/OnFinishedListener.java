/*
 * Receives the key its load was started with, once that load ends.
 */
package cn.mellerex.btsp.enhanced.android.db.action;

public interface OnFinishedListener {

    void onFinished(String key);
}
