package com.dravivan.commonlibs.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.utils.OkHttpUtils;
import com.dravivan.commonlibs.utils.ToastUtils;

/**
 * The app's dialogs, built from the common_dialog_* layouts. Buttons and menu rows carry the ids
 * the callers test: dialog_sure_btn / dialog_cancel_btn, item1..itemN (in item order),
 * dialog_btn1..3, llAddClass / llCreateClass. Every button dismisses its dialog before the
 * listener runs, except the update dialog's confirm button, which leaves dismissing to the caller.
 * <p>
 * A dialog whose context is not a live activity is built but not shown.
 */
public final class DialogUtil {
    private static final int[] ITEM_IDS = {R.id.item1, R.id.item2, R.id.item3, R.id.item4,
            R.id.item5, R.id.item6, R.id.item7, R.id.item8};

    private DialogUtil() {
    }

    /**
     * What a dialog shows and whom it tells: title and content texts, or menu items, a click
     * listener and optional dismiss and key listeners.
     */
    public static class DialogParams {
        private String title;
        private String content;
        private String[] items;
        private View.OnClickListener listener;
        private DialogInterface.OnDismissListener dismissListener;
        private DialogInterface.OnKeyListener keyListener;

        public DialogParams(String title, String content, View.OnClickListener listener) {
            this.title = title;
            this.content = content;
            this.listener = listener;
        }

        public DialogParams(String title, String content, View.OnClickListener listener,
                            DialogInterface.OnDismissListener dismissListener) {
            this(title, content, listener);
            this.dismissListener = dismissListener;
        }

        /**
         * Menu parameters: one row per item, the rows getting ids item1, item2, ...
         */
        public DialogParams(View.OnClickListener listener, String... items) {
            this.listener = listener;
            this.items = items;
        }

        /** Menu parameters with a listener told when the menu closes. */
        public DialogParams(View.OnClickListener listener, DialogInterface.OnDismissListener dismissListener,
                            String... items) {
            this(listener, items);
            this.dismissListener = dismissListener;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String[] getItems() {
            return items;
        }

        public View.OnClickListener getListener() {
            return listener;
        }

        public DialogInterface.OnDismissListener getDismissListener() {
            return dismissListener;
        }

        public DialogInterface.OnKeyListener getKeyListener() {
            return keyListener;
        }

        public void setKeyListener(DialogInterface.OnKeyListener keyListener) {
            this.keyListener = keyListener;
        }
    }

    // ---------------------------------------------------------------- text dialogs

    /**
     * Title (if any), content, cancel and sure. The listener gets either button.
     */
    public static Dialog showTwoButtonDialog(Context context, DialogParams params) {
        Dialog dialog = alertDialog(context, params, true);
        show(context, dialog);
        return dialog;
    }

    /**
     * Title (if any), content and a single sure button, which goes to the listener.
     */
    public static Dialog showOneButtonDialog(Context context, DialogParams params) {
        Dialog dialog = alertDialog(context, params, false);
        show(context, dialog);
        return dialog;
    }

    /**
     * A notice: the title (for example a phone number) and content, closed with "知道了".
     */
    public static Dialog showInfoDialog(Context context, DialogParams params) {
        Dialog dialog = alertDialog(context, params, false);
        ((TextView) dialog.findViewById(R.id.dialog_sure_btn)).setText(R.string.common_dialog_known);
        show(context, dialog);
        return dialog;
    }

    /**
     * Shows a long text, left-aligned and scrollable, closed with "知道了".
     */
    public static Dialog showContentOnDialog(Context context, DialogParams params) {
        Dialog dialog = alertDialog(context, params, false);
        ((TextView) dialog.findViewById(R.id.common_dialog_content)).setGravity(Gravity.START);
        ((TextView) dialog.findViewById(R.id.dialog_sure_btn)).setText(R.string.common_dialog_known);
        show(context, dialog);
        return dialog;
    }

    /**
     * The result of a school application: the school name (title) with the application number
     * (content); its one button goes to the listener.
     */
    public static Dialog showSchoolApplyDialog(Context context, DialogParams params) {
        DialogParams shown = new DialogParams(context.getString(R.string.common_school_apply_title),
                context.getString(R.string.common_school_apply_number,
                        params.getTitle() == null ? "" : params.getTitle(),
                        params.getContent() == null ? "" : params.getContent()),
                params.getListener(), params.getDismissListener());
        Dialog dialog = alertDialog(context, shown, false);
        show(context, dialog);
        return dialog;
    }

    /**
     * Title, description, tv_cancel (closes) and dialog_sure_btn. The sure button does not close
     * the dialog: the listener decides. The params' key listener is installed.
     */
    public static Dialog showUpdateVersionDialog(Context context, DialogParams params) {
        final Dialog dialog = createDialog(context, R.layout.common_dialog_update);
        ((TextView) dialog.findViewById(R.id.common_dialog_title)).setText(params.getTitle());
        ((TextView) dialog.findViewById(R.id.common_dialog_content)).setText(params.getContent());
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final View.OnClickListener listener = params.getListener();
        dialog.findViewById(R.id.dialog_sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dialog.dismiss();
                }
            }
        });
        applyListeners(dialog, params);
        show(context, dialog);
        return dialog;
    }

    /**
     * Asks to send a shared item: its title and logo (a file id, loaded from the file server),
     * cancel and sure. Only sure reaches the listener.
     */
    public static Dialog showShareDialog2(Context context, String title, String logo, boolean cancelable,
                                          final View.OnClickListener listener) {
        final Dialog dialog = createDialog(context, R.layout.common_dialog_alert);
        dialog.setCancelable(cancelable);
        TextView titleView = (TextView) dialog.findViewById(R.id.common_dialog_title);
        titleView.setText(R.string.common_dialog_send_to);
        titleView.setVisibility(View.VISIBLE);
        ((TextView) dialog.findViewById(R.id.common_dialog_content)).setText(title);
        if (!TextUtils.isEmpty(logo)) {
            ImageView image = (ImageView) dialog.findViewById(R.id.common_dialog_image);
            image.setVisibility(View.VISIBLE);
            String url = logo.startsWith("http") ? logo : OkHttpUtils.getPhotoUrlZoom + logo;
            try {
                Glide.with(context).load(url).into(image);
            } catch (RuntimeException e) {
                // Glide refuses a destroyed activity; the dialog then goes without the logo.
                image.setVisibility(View.GONE);
            }
        }
        dialog.findViewById(R.id.dialog_cancel_btn).setOnClickListener(dismissOnly(dialog));
        dialog.findViewById(R.id.dialog_sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        show(context, dialog);
        return dialog;
    }

    // ---------------------------------------------------------------- input dialogs

    /**
     * Title and one text field holding params' content at first, at most maxLength characters.
     * Both buttons go to the listener, each carrying the typed text as its tag.
     */
    public static Dialog showInputDialog(Context context, DialogParams params, boolean cancelable, int maxLength) {
        final Dialog dialog = createDialog(context, R.layout.common_dialog_input);
        dialog.setCancelable(cancelable);
        setTitle(dialog, params.getTitle());
        final EditText input = (EditText) dialog.findViewById(R.id.common_dialog_input);
        limit(input, maxLength);
        if (params.getContent() != null) {
            input.setText(params.getContent());
            input.setSelection(input.getText().length());
        }
        final View.OnClickListener listener = params.getListener();
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setTag(input.getText().toString());
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
        dialog.findViewById(R.id.dialog_cancel_btn).setOnClickListener(click);
        dialog.findViewById(R.id.dialog_sure_btn).setOnClickListener(click);
        applyListeners(dialog, params);
        show(context, dialog);
        return dialog;
    }

    /**
     * An empty text field under title; sure hands the text, as the button's tag, to the
     * listener.
     */
    public static Dialog showInputDialog(Context context, String title, View.OnClickListener listener, int maxLength) {
        return textDialog(context, title, null, listener, maxLength);
    }

    /**
     * A text field holding text for editing; sure hands the new text, as the button's tag, to
     * the listener.
     */
    public static Dialog showEditDialog(Context context, String text, View.OnClickListener listener, int maxLength) {
        return textDialog(context, null, text, listener, maxLength);
    }

    private static Dialog textDialog(Context context, String title, String text,
                                     final View.OnClickListener listener, int maxLength) {
        final Dialog dialog = createDialog(context, R.layout.common_dialog_input);
        setTitle(dialog, title);
        final EditText input = (EditText) dialog.findViewById(R.id.common_dialog_input);
        limit(input, maxLength);
        if (text != null) {
            input.setText(text);
            input.setSelection(input.getText().length());
        }
        dialog.findViewById(R.id.dialog_cancel_btn).setOnClickListener(dismissOnly(dialog));
        dialog.findViewById(R.id.dialog_sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setTag(input.getText().toString());
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        show(context, dialog);
        return dialog;
    }

    /**
     * User name and password fields under the title. Sure hands them to the listener as the
     * button's tags R.id.tag_username and R.id.tag_password; cancel only closes.
     */
    public static Dialog showAuthDialog(Context context, DialogParams params) {
        final Dialog dialog = createDialog(context, R.layout.common_dialog_input);
        setTitle(dialog, params.getTitle());
        final EditText user = (EditText) dialog.findViewById(R.id.common_dialog_input);
        user.setHint(R.string.common_dialog_username);
        user.setMaxLines(1);
        if (!TextUtils.isEmpty(params.getContent())) {
            user.setText(params.getContent());
        }
        final EditText password = (EditText) dialog.findViewById(R.id.common_dialog_input2);
        password.setVisibility(View.VISIBLE);
        password.setHint(R.string.common_dialog_password);
        final View.OnClickListener listener = params.getListener();
        dialog.findViewById(R.id.dialog_cancel_btn).setOnClickListener(dismissOnly(dialog));
        dialog.findViewById(R.id.dialog_sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setTag(R.id.tag_username, user.getText().toString());
                v.setTag(R.id.tag_password, password.getText().toString());
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        applyListeners(dialog, params);
        show(context, dialog);
        return dialog;
    }

    // ---------------------------------------------------------------- menus

    /**
     * One row per item of params, ids item1, item2, ...; a row closes the menu and goes to the
     * listener.
     */
    public static Dialog showMenuDialog(Context context, DialogParams params, boolean cancelable) {
        Dialog dialog = menuDialog(context, params.getListener(), params.getItems());
        dialog.setCancelable(cancelable);
        applyListeners(dialog, params);
        show(context, dialog);
        return dialog;
    }

    public static Dialog showMenuDialog(Context context, View.OnClickListener listener, boolean cancelable, String... items) {
        return showMenuDialog(context, new DialogParams(listener, items), cancelable);
    }

    /**
     * The same menu as showMenuDialog.
     */
    public static Dialog showYMenuDialog(Context context, DialogParams params, boolean cancelable) {
        return showMenuDialog(context, params, cancelable);
    }

    /**
     * The menu placed with its top left corner at (x, y) in the window, for long-press menus
     * next to a list row.
     */
    public static Dialog showPopMenu(Context context, DialogParams params, boolean cancelable, int x, int y) {
        Dialog dialog = menuDialog(context, params.getListener(), params.getItems());
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(true);
        applyListeners(dialog, params);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.TOP | Gravity.START;
            lp.x = x;
            lp.y = y;
            window.setAttributes(lp);
        }
        if (canShow(context)) {
            dialog.show();
            if (window != null) {
                window.setLayout(dp(context, 160), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        return dialog;
    }

    /**
     * A one-row "复制" menu that puts text on the clipboard.
     */
    public static Dialog showCopyDialog(final Context context, final String text, boolean cancelable) {
        return showMenuDialog(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, text == null ? "" : text));
                    ToastUtils.showMessage(R.string.common_dialog_copied);
                }
            }
        }, cancelable, context.getString(R.string.common_dialog_copy));
    }

    /**
     * Three choices dialog_btn1 (all organisations), dialog_btn2 (joined ones) and dialog_btn3
     * (cancel); each closes the dialog and goes to the listener.
     */
    public static Dialog showthreeButtonDialog(Context context, DialogParams params) {
        Dialog dialog = createDialog(context, R.layout.common_dialog_three_button);
        View.OnClickListener click = forward(dialog, params.getListener());
        dialog.findViewById(R.id.dialog_btn1).setOnClickListener(click);
        dialog.findViewById(R.id.dialog_btn2).setOnClickListener(click);
        dialog.findViewById(R.id.dialog_btn3).setOnClickListener(click);
        applyListeners(dialog, params);
        show(context, dialog);
        return dialog;
    }

    /**
     * Two choices, llAddClass (join a class) and llCreateClass (create one); each closes the
     * dialog and goes to the listener.
     */
    public static Dialog showSeclectClassDialog(Context context, DialogParams params) {
        Dialog dialog = createDialog(context, R.layout.common_dialog_select_class);
        View.OnClickListener click = forward(dialog, params.getListener());
        dialog.findViewById(R.id.llAddClass).setOnClickListener(click);
        dialog.findViewById(R.id.llCreateClass).setOnClickListener(click);
        applyListeners(dialog, params);
        show(context, dialog);
        return dialog;
    }

    // ---------------------------------------------------------------- building blocks

    private static Dialog alertDialog(Context context, DialogParams params, boolean twoButtons) {
        Dialog dialog = createDialog(context, R.layout.common_dialog_alert);
        setTitle(dialog, params.getTitle());
        TextView content = (TextView) dialog.findViewById(R.id.common_dialog_content);
        if (params.getContent() != null) {
            content.setText(params.getContent());
        } else {
            content.setVisibility(View.GONE);
            dialog.findViewById(R.id.common_dialog_title).setPadding(dp(context, 16), dp(context, 16),
                    dp(context, 16), dp(context, 16));
        }
        View cancel = dialog.findViewById(R.id.dialog_cancel_btn);
        if (!twoButtons) {
            cancel.setVisibility(View.GONE);
            dialog.findViewById(R.id.common_dialog_button_divider).setVisibility(View.GONE);
        }
        View.OnClickListener click = forward(dialog, params.getListener());
        cancel.setOnClickListener(click);
        dialog.findViewById(R.id.dialog_sure_btn).setOnClickListener(click);
        applyListeners(dialog, params);
        return dialog;
    }

    private static Dialog menuDialog(Context context, View.OnClickListener listener, String[] items) {
        Dialog dialog = createDialog(context, R.layout.common_dialog_menu);
        LinearLayout container = (LinearLayout) dialog.findViewById(R.id.common_dialog_menu_items);
        View.OnClickListener click = forward(dialog, listener);
        int rowHeight = context.getResources().getDimensionPixelSize(R.dimen.common_menu_row_height);
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if (i > 0) {
                    View divider = new View(context);
                    divider.setBackgroundResource(R.color.common_divider);
                    container.addView(divider, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
                TextView row = new TextView(context);
                row.setId(i < ITEM_IDS.length ? ITEM_IDS[i] : View.generateViewId());
                row.setText(items[i]);
                row.setGravity(Gravity.CENTER);
                row.setTextColor(context.getResources().getColor(R.color.common_text_dark));
                row.setTextSize(16);
                row.setOnClickListener(click);
                container.addView(row, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
            }
        }
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    static Dialog createDialog(Context context, int layoutRes) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutRes);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        return dialog;
    }

    private static void setTitle(Dialog dialog, String title) {
        TextView titleView = (TextView) dialog.findViewById(R.id.common_dialog_title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    private static void limit(EditText input, int maxLength) {
        if (maxLength > 0) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
    }

    private static void applyListeners(Dialog dialog, DialogParams params) {
        if (params.getDismissListener() != null) {
            dialog.setOnDismissListener(params.getDismissListener());
        }
        if (params.getKeyListener() != null) {
            dialog.setOnKeyListener(params.getKeyListener());
        }
    }

    private static View.OnClickListener forward(final Dialog dialog, final View.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
    }

    private static View.OnClickListener dismissOnly(final Dialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
    }

    /**
     * Shows the dialog at 85% of the screen width, when the context is a live activity.
     */
    static void show(Context context, Dialog dialog) {
        if (!canShow(context)) {
            return;
        }
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            window.setLayout((int) (metrics.widthPixels * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    static boolean canShow(Context context) {
        Activity activity = findActivity(context);
        return activity != null && !activity.isFinishing();
    }

    static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
