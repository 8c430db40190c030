/*
 * Shows a message dialog with a title, a message and up to three buttons, built from a custom
 * layout. Each static factory stores the texts, optional button background resources and a boolean
 * flag in the arguments Bundle, and assigns click and cancel listeners directly to fields.
 * onCreateDialog inflates the layout, and initUI reads the Bundle back to fill in the views. A
 * button appears only when its text is non-empty; clicking it either hands the fragment to its
 * listener or, with no listener, dismisses the dialog.
 */
package cn.mellerex.btsp.enhanced.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.util.Utils;

public class MessageDialogFragment extends DialogFragment {

    /**
     * Each button has its own listener type. A listener receives the fragment and must call
     * dismiss itself if the dialog should close, because the fragment dismisses only when no
     * listener is set.
     */
    public interface Button1ClickListener {
        void onClick(MessageDialogFragment dialog);
    }

    public interface Button2ClickListener {
        void onClick(MessageDialogFragment dialog);
    }

    public interface Button3ClickListener {
        void onClick(MessageDialogFragment dialog);
    }

    /**
     * Single-button dialog; with a null listener, the button just closes it.
     */
    public static MessageDialogFragment newInstance(String title, String message, String button1, Button1ClickListener button1ClickListener) {
        MessageDialogFragment mdf = new MessageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("BUTTON1", button1);
        mdf.setArguments(bundle);
        mdf.button1ClickListener = button1ClickListener;
        return mdf;
    }

    /**
     * Same as the single-button factory, plus a listener that is called when the dialog is
     * cancelled.
     */
    public static MessageDialogFragment newInstance(String title, String message, String button1, Button1ClickListener button1ClickListener, DialogInterface.OnCancelListener onCancelListener) {
        MessageDialogFragment mdf = new MessageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("BUTTON1", button1);
        mdf.setArguments(bundle);
        mdf.button1ClickListener = button1ClickListener;
        mdf.onCancelListener = onCancelListener;
        return mdf;
    }

    /**
     * The two-button factory without background resources; it is the only factory that stores the
     * boolean under the type key.
     */
    public static MessageDialogFragment newInstance(String title, String message, boolean isConfirm, String button1, Button1ClickListener button1ClickListener, String button2, Button2ClickListener button2ClickListener) {
        MessageDialogFragment mdf = new MessageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("BUTTON1", button1);
        bundle.putString("BUTTON2", button2);
        bundle.putBoolean("type", isConfirm);
        mdf.setArguments(bundle);
        mdf.button1ClickListener = button1ClickListener;
        mdf.button2ClickListener = button2ClickListener;
        return mdf;
    }

    /**
     * Three buttons without background resources; getInt then returns 0 for each, so all of them
     * keep the layout's backgrounds.
     */
    public static MessageDialogFragment newInstance(String title, String message, String button1, Button1ClickListener button1ClickListener, String button2, Button2ClickListener button2ClickListener, String button3, Button3ClickListener button3ClickListener) {
        MessageDialogFragment mdf = new MessageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("BUTTON1", button1);
        bundle.putString("BUTTON2", button2);
        bundle.putString("BUTTON3", button3);
        mdf.setArguments(bundle);
        mdf.button1ClickListener = button1ClickListener;
        mdf.button2ClickListener = button2ClickListener;
        mdf.button3ClickListener = button3ClickListener;
        return mdf;
    }

    /**
     * A background is a drawable resource id; 0 means keep the layout's background.
     */
    public static MessageDialogFragment newInstance(String title, String message, String button1, int button1BgRes, Button1ClickListener button1ClickListener) {
        MessageDialogFragment mdf = new MessageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("BUTTON1", button1);
        bundle.putInt("button1BgRes", button1BgRes);
        mdf.setArguments(bundle);
        mdf.button1ClickListener = button1ClickListener;
        return mdf;
    }

    public static MessageDialogFragment newInstance(String title, String message, String button1, int button1BgRes, Button1ClickListener button1ClickListener, DialogInterface.OnCancelListener onCancelListener) {
        MessageDialogFragment mdf = new MessageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("BUTTON1", button1);
        bundle.putInt("button1BgRes", button1BgRes);
        mdf.setArguments(bundle);
        mdf.button1ClickListener = button1ClickListener;
        mdf.onCancelListener = onCancelListener;
        return mdf;
    }

    /**
     * Only the single-button factories take a cancel listener, so for two or three buttons
     * onCancel finds it null.
     */
    public static MessageDialogFragment newInstance(String title, String message, String button1, int button1BgRes, Button1ClickListener button1ClickListener, String button2, int button2BgRes, Button2ClickListener button2ClickListener) {
        MessageDialogFragment mdf = new MessageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("BUTTON1", button1);
        bundle.putString("BUTTON2", button2);
        bundle.putInt("button1BgRes", button1BgRes);
        bundle.putInt("button2BgRes", button2BgRes);
        mdf.setArguments(bundle);
        mdf.button1ClickListener = button1ClickListener;
        mdf.button2ClickListener = button2ClickListener;
        return mdf;
    }

    public static MessageDialogFragment newInstance(String title, String message, String button1, int button1BgRes, Button1ClickListener button1ClickListener, String button2, int button2BgRes, Button2ClickListener button2ClickListener, String button3, int button3BgRes, Button3ClickListener button3ClickListener) {
        MessageDialogFragment mdf = new MessageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("BUTTON1", button1);
        bundle.putString("BUTTON2", button2);
        bundle.putString("BUTTON3", button3);
        bundle.putInt("button1BgRes", button1BgRes);
        bundle.putInt("button2BgRes", button2BgRes);
        bundle.putInt("button3BgRes", button3BgRes);
        mdf.setArguments(bundle);
        mdf.button1ClickListener = button1ClickListener;
        mdf.button2ClickListener = button2ClickListener;
        mdf.button3ClickListener = button3ClickListener;
        return mdf;
    }

    /**
     * Listeners are held in fields rather than in the Bundle. If the framework re-creates the
     * fragment from its arguments, they are null and every button falls back to dismiss.
     */
    private Button1ClickListener button1ClickListener;

    private Button2ClickListener button2ClickListener;

    private Button3ClickListener button3ClickListener;

    private DialogInterface.OnCancelListener onCancelListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog with the MyDialog style hosts the inflated layout.
        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_message, null, false);
        // initUI works on the detached view tree before it becomes the dialog's content, so views
        // are found in the inflated layout itself.
        initUI(view, getArguments());
        dialog.setContentView(view);
        // The transparent window background leaves only the layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);
        // This listener may be null; onCancel below also forwards cancellations to it.
        dialog.setOnCancelListener(onCancelListener);
        return dialog;
    }


    /**
     * Fills the views from the arguments Bundle. Each of the three buttons follows the same steps:
     * show it with its text when non-empty, apply a non-zero background, and wire a click that
     * calls its listener or dismisses; otherwise hide it.
     */
    private void initUI(View view, Bundle bundle) {
        TextView vTitle = (TextView) view.findViewById(R.id.title);
        TextView vContent = (TextView) view.findViewById(R.id.content);
        Button vButton1 = (Button) view.findViewById(R.id.button1);
        Button vButton2 = (Button) view.findViewById(R.id.button2);
        Button vButton3 = (Button) view.findViewById(R.id.button3);
        String title = bundle.getString("title");
        String message = bundle.getString("message");
        String button1 = bundle.getString("BUTTON1");
		String button2 = bundle.getString("BUTTON2");
        String button3 = bundle.getString("BUTTON3");
        // The title view is made visible only when a title was given; otherwise it keeps the
        // visibility set in the layout, while the message is set on every call.
        if (title != null) {
            vTitle.setVisibility(View.VISIBLE);
            vTitle.setText(Utils.returnNotNull(title));
        }

        vContent.setText(Utils.returnNotNull(message));
        if (!Utils.isEmpty(button1)) {
            vButton1.setText(button1);
            vButton1.setVisibility(View.VISIBLE);
            // getInt returns 0 when the key is absent, which is how factories without background
            // ids leave the default background.
            int button1BgRes = bundle.getInt("button1BgRes");
            if (button1BgRes != 0) vButton1.setBackgroundResource(button1BgRes);
            boolean isConfirm = bundle.getBoolean("type");
            // The handler reads the listener field at click time, not when it is built, and does
            // not dismiss after calling a listener.
            vButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (button1ClickListener != null) {
                        button1ClickListener.onClick(MessageDialogFragment.this);
                    } else {
                        dismiss();
                    }
                }
            });
        } else {
            // GONE removes the button from the layout, not only from view.
            vButton1.setVisibility(View.GONE);
        }

        if (!Utils.isEmpty(button2)) {
            vButton2.setText(button2);
            vButton2.setVisibility(View.VISIBLE);
            int button2BgRes = bundle.getInt("button2BgRes");
            if (button2BgRes != 0) vButton2.setBackgroundResource(button2BgRes);
            final boolean isConfirm = bundle.getBoolean("type");
            vButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (button2ClickListener != null) {
                        button2ClickListener.onClick(MessageDialogFragment.this);
                    } else {
                        dismiss();
                    }
                }
            });
        } else {
            vButton2.setVisibility(View.GONE);
        }

        if (!Utils.isEmpty(button3)) {
            vButton3.setText(button3);
            vButton3.setVisibility(View.VISIBLE);
            int button3BgRes = bundle.getInt("button3BgRes");
            if (button3BgRes != 0) vButton3.setBackgroundResource(button3BgRes);
            vButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (button3ClickListener != null) {
                        button3ClickListener.onClick(MessageDialogFragment.this);
                    } else {
                        dismiss();
                    }
                }
            });
        } else {
            vButton3.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialog);
        }
    }
}
