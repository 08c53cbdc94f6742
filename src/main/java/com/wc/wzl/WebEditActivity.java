/*
 * Screen for editing a title and a rich-text body, uploading a picked image or video, and
 * submitting the result as HTML to a server. An ActivityInfo from the launching intent supplies
 * the API base URL, the session id, the record id and existing content. Without it, neither upload
 * nor submit is sent. The menu popup leads to a picker through searchSource, and onActivityResult
 * uploads the chosen file. One shared callBack handles both requests, tells them apart by request
 * code, and on success inserts media or notifies MainActivity by broadcast.
 */
package com.wc.wzl;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lydhsj.okhttplibrary.HttpDataEngine;
import com.lydhsj.okhttplibrary.builder.RequestFormBuilder;
import com.dalrerix.app.richtext.RichEditText;
import com.wc.wzl.bean.ActivityInfo;
import com.wc.wzl.bean.RequestCode;
import com.wc.wzl.bean.TaskResult;
import com.wc.wzl.util.FileTypeUtil;
import com.wc.wzl.util.StatusBarCompat;
import com.wc.wzl.util.StringUtil;
import com.wc.wzl.view.AddLinkPop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

@SuppressWarnings("ConstantConditions")
public class WebEditActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String UPLOAD_PATH = "/webApi/uploadJson";//上传文件路径
    public static final String SUBMITINFO_URL = "/webApi/submitInfo";//提交编辑文件路径
    private static final String AUTO_PHONE = "<meta name=\"viewport\" id=\"viewport\" content=\"width=device-width, initial-scale=1\">\n";
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 444;
    private static final int REQUEST_CODE_GET_CONTENT = 666;
    private static final int HANDLER_PARSE_CONTENT = 555;
    Uri uriData;
    ProgressDialog dialog;
    Toolbar toolbar;
    EditText ed_title;
    Button btn_sumbit;
    private TextView tv_menu;
    private TextView undo, redo;
    private RichEditText richEditText;
    ActivityInfo activityInfo;
    /**
     * The popup position goes straight to searchSource, where 0 selects video and any other value
     * selects image.
     */
    AddLinkPop.AddLinkPopCallBack popCallBack = new AddLinkPop.AddLinkPopCallBack() {
        @Override
        public void onItemClick(int position) {
            searchSource(position);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_edit);
        toolbar = findViewById(R.id.toolbar);
        btn_sumbit = findViewById(R.id.btn_sumbit);
        btn_sumbit.setOnClickListener(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        StatusBarCompat.compat(this, getResources().getColor(android.R.color.black));//修改状态栏颜色，这个方法可以修改为黑色(也可以修改为其他色)

        tv_menu = findViewById(R.id.tv_menu);
        undo = findViewById(R.id.undo);
        redo = findViewById(R.id.redo);
        tv_menu.setOnClickListener(this);
        undo.setOnClickListener(this);
        redo.setOnClickListener(this);

        ed_title = findViewById(R.id.ed_title);
        richEditText = findViewById(R.id.rich_text);

        // This may be null when the intent carries no extra; the later activityInfo checks guard
        // against that.
        activityInfo = getIntent().getParcelableExtra("extra_data");

        if (activityInfo != null && activityInfo.getDetailHtml() != null) {
            // Title and body are filled 300 ms later through the view's message queue, and only
            // when detail HTML is present; otherwise the title stays empty as well.
            richEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ed_title.setText(activityInfo.getTitle());
                    richEditText.fromHtml(activityInfo.getDetailHtml());
                }
            }, 300);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_menu:
                new AddLinkPop(this, popCallBack).showAsDropDown(v);
                break;
            case R.id.btn_sumbit:
                Map<String, String> map = new HashMap<>();
                // The id is sent only when ActivityInfo exists, so the server can tell which
                // record is being edited.
                if (activityInfo!=null )
                    map.put("id", activityInfo.getId());
                // The title is checked before the body; the first empty one shows a toast and
                // returns, and no request is made.
                if (StringUtil.stringIsNull(ed_title)) {
                    Toast.makeText(this, R.string.title_null, Toast.LENGTH_LONG).show();
                    return;
                }
                map.put("title", ed_title.getText().toString());

                if (StringUtil.stringIsNull(richEditText)) {
                    Toast.makeText(this, R.string.content_null, Toast.LENGTH_LONG).show();
                    return;
                }
                map.put("detailHtml", richEditText.toHtml());

                Map<String, String> cookie = new HashMap<>();
                // The session is passed as a JSESSIONID cookie; without a session id the header
                // map stays empty.
                if (activityInfo != null && activityInfo.getServerSessionId() != null) {
                    cookie.put("Cookie", "JSESSIONID=" + activityInfo.getServerSessionId());
                }
                if (activityInfo != null)
                    HttpDataEngine
                            .getInstance()
                            .requestForm(activityInfo.getApiUrl() + SUBMITINFO_URL, RequestCode.SUBMITINFO_DATA, null, map, cookie)
                            .execute(callBack);
                break;
            case R.id.undo:
                richEditText.undo();
                break;
            case R.id.redo:
                richEditText.redo();
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Returning true consumes every menu item, not only home.
        return true;
    }

    public void searchSource(int position) {
        // 打开文档
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The permission request is asynchronous, so the picker below starts without waiting
            // for the user's answer.
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }
        Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
        getImage.addCategory(Intent.CATEGORY_OPENABLE);
        getImage.setType(position == 0 ? "video/*" : "image/*");
        startActivityForResult(getImage, REQUEST_CODE_GET_CONTENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result carrying a data URI is handled unless its request code is the permission
        // code; resultCode is not looked at.
        if (null != data && null != data.getData()&&requestCode!=WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {

            Uri selectedImage = data.getData();
            if (selectedImage != null) {
                String filePath = UriParseUtil.getPathFromUri(this, selectedImage);
                uriData = selectedImage;
                File file = new File(filePath);
                if (file != null && file.exists()) {
                    final Map<String, String> map = new HashMap<>();
                    // Both the "type" field and the file part name come from isImageType on the
                    // path: true gives type "image" with part "image", false gives "media" with
                    // part "video".
                    map.put("type", FileTypeUtil.isImageType(filePath) ? "image" : "media");
                    List<RequestFormBuilder.FileInput> files = new ArrayList<>();
                    files.add(new RequestFormBuilder.FileInput(FileTypeUtil.isImageType(filePath) ? "image" : "video",   file.getName(), file));
                    Map<String, String> cookieHeader = new HashMap<>();
                    if (activityInfo != null && activityInfo.getServerSessionId() != null) {
                        cookieHeader.put("Cookie", "JSESSIONID=" + activityInfo.getServerSessionId());
                    }
                    if (activityInfo != null)
                        HttpDataEngine
                                .getInstance()
                                .requestForm(activityInfo.getApiUrl() + UPLOAD_PATH, RequestCode.UPLOAD_DATA, files, map, cookieHeader)
                                .execute(callBack);
                }
            }
        }
    }

    // 设置加粗，设置之前会先判断是否已经加粗了
    public void setBold(View view) {
        // contains tells whether the format is already on, so each call flips it; the five methods
        // below follow the same toggle pattern for their own formats.
        richEditText.bold(!richEditText.contains(RichEditText.FORMAT_BOLD));
    }

    // 设置斜体
    public void setItalic(View view) {
        richEditText.italic(!richEditText.contains(RichEditText.FORMAT_ITALIC));
    }

    // 设置下划线
    public void setUnderline(View view) {
        richEditText.underline(!richEditText.contains(RichEditText.FORMAT_UNDERLINE));
    }

    // 设置删除线
    public void setStrikethrough(View view) {
        richEditText.strikethrough(!richEditText.contains(RichEditText.FORMAT_STRIKETHROUGH));
    }

    // 设置列表
    public void setBullet(View view) {
        richEditText.bullet(!richEditText.contains(RichEditText.FORMAT_BULLET));
    }

    // 设置引用
    public void setQuote(View view) {
        richEditText.quote(!richEditText.contains(RichEditText.FORMAT_QUOTE));
    }

    /**
     * Both the upload and the submit use this callback; a blocking progress dialog stays up from
     * onBefore until onAfter.
     */
    BaseHttpCallBack callBack = new BaseHttpCallBack() {
        @Override
        public void onBefore(Request request) {
            showDialog();
        }

        @Override
        public void onAfter() {
            dismissDialog();
        }

        @Override
        public void onError(Response response, Call call, Exception e) {
            Log.e("WebEdit.error", String.valueOf(e.getCause()));
            // HTTP 401 broadcasts GOTO_LOGIN, so MainActivity calls goToLogin() in its page, and
            // this screen closes; other errors show a generic toast.
            if (response != null && response.code() == RUNTIME_CODE) {
                Intent intent = new Intent(MainActivity.GOTO_LOGIN);
                sendBroadcast(intent);
                finish();
            } else {
                Toast.makeText(WebEditActivity.this, NETWORK_ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onResponse(TaskResult result) {
            // Code 1 means success. Any other code shows its message, which may be the -1 or -2
            // text set by BaseHttpCallBack.
            if (result.getCode() == 1) {
                if (RequestCode.UPLOAD_DATA.equals(result.getRequestCode())) {
                    // Width inside the padding, e.g. measured 1080 with 32 padding on each side
                    // gives 1016, and the inserted media is sized to it.
                    int width = richEditText.getMeasuredWidth() - richEditText.getPaddingLeft() - richEditText.getPaddingRight();
                    // The returned content string is treated as the media URL, and its type
                    // decides between image and video; if it is neither, nothing is inserted.
                    String response = (String) result.getResultValue();
                    if (FileTypeUtil.isImageType(response)) {
                        richEditText.image(Uri.parse(response), width);
                    } else if (FileTypeUtil.isVideoType(response)) {
                        richEditText.video(Uri.parse(response), width);
                    }
                }else
                if (RequestCode.SUBMITINFO_DATA.equals(result.getRequestCode())){
                    // MainActivity answers this by running goToMy() in its web view before this
                    // screen finishes.
                    Intent intent =new Intent(MainActivity.LOADJS_ACTION);
                    sendBroadcast(intent);
                    finish();
                }
            } else {
                Toast.makeText(WebEditActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    public void showDialog() {
        // The dialog is created once and reused; it cannot be cancelled, so the user cannot
        // dismiss it while a request is running.
        if (null == dialog) {
            dialog = new ProgressDialog(this);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("请稍后...");
        }
        // The isShowing guard stops a second show call when requests overlap.
        if (!dialog.isShowing()) dialog.show();
    }

    public void dismissDialog() {
        if (null != dialog && dialog.isShowing()) dialog.dismiss();
    }


}
