/*
 * Shows a dialog, centred on screen, with an avatar, nickname and signature, fills them from a map
 * given to show, and sends the shown nickname and signature to the server when Enter is pressed.
 * To submit, dispatchKeyEvent calls changeUserInfo, which shows a loading dialog, loads the user
 * id and text into the JSON helper and runs a DataJsonAsyncTask through the pool. The helper's
 * postExecute passes the result to updateView, which hides the loader and shows a toast on
 * failure. The constructor builds data objects before views, and views before listeners, because
 * initWidgetActions uses the avatar view.
 */
package com.valvaria.yese.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.valvaria.yese.R;
import com.valvaria.yese.net.UserSignatrueChangeJsonHelper;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.valvaria.yese.ui.util.AsyncImageView;

import java.util.Map;

import netlib.helper.DataServiceHelper;
import netlib.model.ErrorModel;
import netlib.net.DataAsyncTaskPool;
import netlib.net.DataJsonAsyncTask;
import netlib.util.ErrorCodeUtil;
import netlib.util.PhoneUtil;

public class SignatureDialog extends Dialog {

    /**
     * Sent as the extra argument of each pool request; postExecute casts its first extra param to
     * Integer, so that slot must hold an int.
     */
    private int LOAD_MODE = 1;

    private Context mContext;

    private AsyncImageView avatar;
    private TextView nick,signatrue;

    //更新用户信息
    private UserSignatrueChangeJsonHelper jsonHelper;

    protected DataAsyncTaskPool dataPool;
    protected DataServiceHelper dataServiceHelper;
    //updateProfile
    protected DataJsonAsyncTask asyncTask;
    protected LoadingDialog loadingDialog;
    private ClickAvatarListener clickAvatarListener;

    public interface ClickAvatarListener{
        void onClickAvatar();
    }

    public SignatureDialog(Context context) {
        // A theme of 0 leaves the choice of theme to the Dialog superclass.
        this(context, 0);
    }

    public SignatureDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        // Must run before initView and any request, since it creates the helper, the pool and the
        // loading dialog that changeUserInfo uses.
        initData();
        initView(context);
        initWidgetActions();
    }

    private void initData() {
        dataPool = new DataAsyncTaskPool();
        dataServiceHelper = new DataServiceHelper() {

            @Override
            public void preExecute() {

            }

            @Override
            public void postExecute(String TAG, Object result, Object... params) {
                // Unboxing fails if the request was started without an int extra argument.
                int mode = (Integer) params[0];
                updateView(result, mode);
            }

            @Override
            public Object doInBackground(Object... params) {

                return null;
            }
        };
        jsonHelper =new UserSignatrueChangeJsonHelper(mContext);
        initDialog();
    }

    protected void initView(Context context){
        setContentView(R.layout.dialog_signature);
        Window window=getWindow();
        WindowManager.LayoutParams lp =window.getAttributes();
        int width = PhoneUtil.getDisplayWidth(context);
        // Multiplying before dividing keeps precision in integer math, for example 1080 * 5 / 6 =
        // 900, whereas 5 / 6 alone would give 0.
        lp.width = width * 5 / 6;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);

        avatar=(AsyncImageView)findViewById(R.id.avatar_dialog);
        nick=(TextView)findViewById(R.id.user_name_dialog);
        signatrue=(TextView)findViewById(R.id.sinnature_dialog);
    }

    private void initWidgetActions(){
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickAvatarListener != null) {
                    clickAvatarListener.onClickAvatar();
                }
            }
        });
    }

    public void changeUserInfo(String nick,String signatrue){
        // Shown before the task starts and hidden only in updateView, so the loader stays up for
        // the whole request.
        showLoadDialog();
        jsonHelper.updateParams(LoginSharedpreferences.getUserId(mContext),nick,signatrue);
        asyncTask = new DataJsonAsyncTask(mContext.toString(), dataServiceHelper, jsonHelper
        );
        dataPool.execute(asyncTask, LOAD_MODE);

    }

    /**
     * A null result shows a generic error and an ErrorModel shows its mapped message; any other
     * result just hides the loader with no message.
     */
    protected void updateView(Object results, int mode) {
        hideLoadDialog();
        if (results == null) {
            Toast.makeText(mContext,R.string.load_data_error, Toast.LENGTH_SHORT)
                    .show();
        } else {
            if (results instanceof ErrorModel) {
                ErrorModel errorModel = (ErrorModel) results;
                Toast.makeText(mContext,ErrorCodeUtil
                        .convertErrorCode(mContext, errorModel.getErrorCode()),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only the keys "avatar", "nick" and "signatrue" are read, with that spelling; a missing key
     * leaves its view unchanged, and present values must be non-null for toString.
     */
    public void upData(Map<String,Object> input){
        if(input!=null){
            if(input.containsKey("avatar")){
                avatar.setUrl(input.get("avatar").toString(), R.drawable.chat_head_fail);
            }
            if(input.containsKey("nick")){
                nick.setText(input.get("nick").toString());
            }
            if(input.containsKey("signatrue")){
                signatrue.setText(input.get("signatrue").toString());
            }
        }
    }

   /**
    * The views are filled before super.show, so the dialog appears with the data already in place.
    */
   public void show(Map<String,Object> input){
       upData(input);
       super.show();
   }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled;
        // Every Enter key event is consumed, never passed to super; only the key-down submits the
        // current view text, so one press sends once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                changeUserInfo(nick.getText().toString(),signatrue.getText().toString());
                // Hiding the keyboard needs a focused view in this window, since getCurrentFocus
                // is dereferenced.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
            handled=true;
        }
        else{
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    protected void initDialog() {
        // The null check makes this a one-time setup, so repeated calls keep the same loading
        // dialog.
        if(loadingDialog==null) {
            loadingDialog = new LoadingDialog(mContext, R.style.my_dialog);
            loadingDialog.setCancelable(true);
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if(loadingDialog!=null){
                            loadingDialog.cancel();
                        }
                    }
                    return true;
                }
            });
            // With outside touches disabled, only Back or hideLoadDialog can close the loader.
            loadingDialog.setCanceledOnTouchOutside(false);
        }
    }


    /**
     * The isShowing checks in this method and hideLoadDialog make extra show or hide calls
     * harmless.
     */
    protected void showLoadDialog() {
        if (loadingDialog != null) {
            if(!loadingDialog.isShowing()){
                loadingDialog.show();
            }
        }
    }

    protected void hideLoadDialog() {
        if (loadingDialog != null) {
            if(loadingDialog.isShowing()){
                loadingDialog.cancel();
            }
        }
    }

    /**
     * With a null listener, clicks on the avatar are ignored.
     */
    public void setOnClickAvatarListener(ClickAvatarListener clickAvatarListener){
        this.clickAvatarListener=clickAvatarListener;
    }
}
