/*
 * Builds a return request for one purchased item, identified by the "recid" Intent extra. bindData
 * fills the item's order number, brand, name, count, spec, price, time and thumbnail from
 * order_return_detail.php. The user picks a reason in a list dialog (pickReason, markSelected,
 * myDapter), which sets chosenReason. The user also picks a picture from the camera or gallery
 * (showdialog, onActivityResult), which sets picturePath. Submit checks both, then tuihuoBindData
 * posts them with the user and item ids as a multipart form to order_return.php, opening the
 * customer service screen when the server answers res "true".
 */
package com.obberel.mrbee.activity.buycloud.myaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obberel.mrbee.R;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.views.MyDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.Locale;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "RefundActivity";
    private ImageView linear_layout1;// 区域1返回
    private TextView textView20;//text
    private TextView tv_titles;
    /**
     * width and height hold the screen size in pixels, read in onCreate. The reason dialog takes
     * the full width and 60% of the height, so a 1080x1920 screen gives a 1080x1152 dialog.
     */
    private int width;
    private int height;
    private MyDialog dialog;
    private ListView listview;
    private myDapter adapter;
    private AlertDialog mydialog = null;
    /**
     * Position in title of the checked reason. It starts at 0 so it matches the default reason,
     * which is title[0].
     */
    private int selectindex = 0;
    /**
     * The row that markSelected last checked, kept so its radio can be cleared on the next tap.
     */
    private View itemView;
    /**
     * Reason last tapped in the dialog; it only becomes chosenReason when the dialog's close
     * button is pressed.
     */
    private String reason = "退运费";
    private String[] title = { "退运费", "收到商品破损/质量问题", "商品错发/漏发", "发票问题", "未收到货", "未按约定时间发货", "其它原因" };
    private RelativeLayout tuihuo_yuanyin;// 退货原因
    private ImageView shangchuantupian;// 上传图片
    private TextView tuihuo_amount;// 最后一条退货信息时间
    private TextView tuohuodd_amount;//订单号
    private TextView tuihuo_name;//品牌name
    private TextView tuihuo_goodsname;//商品名称
    private TextView tuihuosp_num;//商品数量
    private TextView tuihuoguige;//商品归格
    private TextView tuihuo_jiage;//商品价格
    private TextView shifukuan;//实付款
    private ImageView tuihuotupian;//商品图片
    private EditText tuihuosm;//退货说明
    private Button toastsumbit; //提交按钮

    private User user;
    private String userid;

    private String recid;
    private FinalBitmap finalbitmap;

    /**
     * Request code for the gallery pick; the camera branch uses request code 1.
     */
    private static int RESULT_LOAD_IMAGE = 2;//相册常量
    public static String picname = "newpic";//新的照片名称
    //获取图片相关类
    private String picturePath;
    public Drawable drawable;
    private Bitmap bmBitmap;

    private AlertDialog pictureDialog;
    private AjaxParams params;

    /**
     * Stays null until the reason dialog has been closed once, even though reason has a default.
     * The user must therefore open and close the dialog before submit is accepted.
     */
    private String chosenReason; //退货原因最后的

    String filepath = Environment.getDownloadCacheDirectory().getAbsolutePath();
    String filepathimg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.refund);
        tuihuosm = (EditText) findViewById(R.id.tuihuosm);

        // Keeps the keyboard hidden for the note field when the screen opens.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tuihuosm.getWindowToken(), 0);

        // The screen size is read once here and is used only to size the reason dialog.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        user = User.getuser();
        userid = user.getUserid();
        finalbitmap = FinalBitmap.create(this);
        // The starting Intent must carry extras with a "recid" string. It keys both the detail
        // request and the submitted form.
        recid = this.getIntent().getExtras().getString("recid");
        shangchuantupian = (ImageView) findViewById(R.id.shangchuantupian);
        shangchuantupian.setOnClickListener(this);

        tv_titles = (TextView) findViewById(R.id.tv_titles);
        textView20 = (TextView) findViewById(R.id.textView20);
        linear_layout1 = (ImageView) findViewById(R.id.linear_layout1);
        linear_layout1.setOnClickListener(this);
        toastsumbit = (Button) findViewById(R.id.toast_sumbit);
        toastsumbit.setOnClickListener(this);
        tuihuo_yuanyin = (RelativeLayout) findViewById(R.id.tuihuo_yuanyin);
        tuihuo_yuanyin.setOnClickListener(this);
        tuihuo_amount = (TextView) findViewById(R.id.tuihuo_amount);//最后一条信息时间
        tuohuodd_amount = (TextView) findViewById(R.id.tuohuodd_amount);//订单号
        tuihuo_name = (TextView) findViewById(R.id.tuihuo_name);//品牌名称
        tuihuo_goodsname = (TextView) findViewById(R.id.tuihuo_goodsname);//商品名称
        tuihuosp_num = (TextView) findViewById(R.id.tuihuosp_num);//商品数量
        tuihuoguige = (TextView) findViewById(R.id.tuihuoguige);//商品规格
        tuihuo_jiage = (TextView) findViewById(R.id.tuihuo_jiage);//商品价格
        tuihuotupian = (ImageView) findViewById(R.id.tuihuotupian);//商品图片

        // Every view is looked up before this call, since the response callback writes straight
        // into them.
        bindData();//完成网络数据绑定
    }

    /**
     * Moves the radio mark to the tapped row. It runs before onItemClick updates selectindex, so
     * selectindex still names the previous pick and that row is cleared if visible. The tapped row
     * is then marked, and itemView is cleared too when it is a different view. Example: with
     * selectindex 2, first visible position 0 and a tap on row 4, child 2 is cleared and row 4 is
     * marked. Clearing comes before marking, so tapping the already checked row leaves it checked.
     */
    public void markSelected(View view) {
        // getChildAt counts visible rows only; the row at selectindex may be scrolled out of view.
        View selected = listview.getChildAt(selectindex - listview.getFirstVisiblePosition());
        if (selected != null) {
            ((ImageView) selected.findViewById(R.id.iv_choicee)).setBackgroundResource(R.drawable.pop_radio_normal);
        }
        ((ImageView) view.findViewById(R.id.iv_choicee)).setBackgroundResource(R.drawable.pop_radio_selected);
        // On the first tap there is no earlier row, so the tapped row stands in and the next check
        // skips clearing.
        if (itemView == null) {
            itemView = view;
        }
        if ((itemView != view)) {
            ImageView image = (ImageView) itemView.findViewById(R.id.iv_choicee);
            image.setBackgroundResource(R.drawable.pop_radio_normal);
        }
        itemView = view;
    }

    /**
     * Requests the item's return details for recid. The callback reads the result as one JSON
     * object and writes each field to its view, with optString giving an empty string for a
     * missing key. FinalBitmap loads the goods_thumb URL into tuihuotupian.
     */
    public void bindData() {
        ServiceUtil.afinalHttpGetArray("order_return_detail.php?rec_id=" + recid, new Callback() {
            @Override
            public void done(Object obj) {
                JSONObject json = (JSONObject) obj;
                json.optString("order_id");
                json.optString("goods_id");

                tuihuo_amount.setText(json.optString("add_time"));
                tuohuodd_amount.setText(json.optString("order_sn"));//订单号
                tuihuo_name.setText(json.optString("brand_name"));//品牌name
                tuihuo_goodsname.setText(json.optString("goods_name")); //商品名称
                tuihuosp_num.setText(json.optString("goods_number")); //商品数量
                tuihuoguige.setText(json.optString("goods_attr")); //商品规格
                tuihuo_jiage.setText(json.optString("goods_price"));
                finalbitmap.display(tuihuotupian, json.optString("goods_thumb"));

            }
        }, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_layout1: {
                finish();
            }
            break;
            case R.id.tuihuo_yuanyin: {
                pickReason();
            }
            break;
            case R.id.shangchuantupian: {
                showdialog();
            }
            break;
            // Submit needs both a committed reason and a picture path. Each missing piece shows
            // its own toast, and the break leaves the switch without sending.
            case R.id.toast_sumbit: {
                if (chosenReason == null) {
                    Toast.makeText(getApplicationContext(), "请选择退货原因", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (picturePath == null) {
                    Toast.makeText(getApplicationContext(), "请选择要上传的图片", Toast.LENGTH_SHORT).show();
                    break;
                }
                tuihuoBindData();
            }
            break;
        }
    }

    /**
     * Opens a new picture-source dialog on each call. The camera button starts a capture with
     * request code 1, the album button starts a gallery pick with RESULT_LOAD_IMAGE, and close
     * just dismisses. onActivityResult also dismisses the dialog once either result comes back.
     */
    private void showdialog() {
        pictureDialog = new AlertDialog.Builder(this).create();
        pictureDialog.show();
        pictureDialog.getWindow().setContentView(R.layout.myaccout_chios);
        ((TextView) pictureDialog.findViewById(R.id.title_phone)).setText("上传图片");
        pictureDialog.getWindow().findViewById(R.id.paizhao).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Request code 1 selects the camera branch in onActivityResult.
                startActivityForResult(intent, 1);

            }
        });
        pictureDialog.getWindow().findViewById(R.id.xiangce).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, RESULT_LOAD_IMAGE);

            }
        });
        pictureDialog.getWindow().findViewById(R.id.tx_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pictureDialog.dismiss();

            }
        });
    }

    /**
     * Turns a camera or gallery result into picturePath and a preview on shangchuantupian. A
     * gallery result is resolved through the MediaStore DATA column of the returned URI. A camera
     * result takes the small bitmap from the "data" extra and saves it through storeImageToSDCARD.
     * The saved image's DATA path is then looked up the same way.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESULT_LOAD_IMAGE && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // A provider may give no cursor, no row or no DATA column; no picture is chosen then.
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            picturePath = null;
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
            }
            if (cursor != null) {
                cursor.close();
            }
            bmBitmap = BitmapFactory.decodeFile(picturePath);
            //设置你选中的图片给imageview
            shangchuantupian.setImageBitmap(bmBitmap);
        } else if (requestCode == 1) {
            DateFormat datr = (new DateFormat());
            String time = datr.format("yyyyMMdd_hhmmss", Calendar
                    .getInstance(Locale.CHINA))
                    + ".jpg";
            // Without result data the camera is reported as unsupported, and picturePath keeps
            // whatever value it had.
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Bitmap bitmap = (Bitmap) bundle.get("data");
                    shangchuantupian.setImageBitmap(bitmap);
                    // The returned string is the content URI of the stored image. Querying it for
                    // DATA gives the file path that tuihuoBindData opens.
                    String uri = storeImageToSDCARD(bitmap);
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(Uri.parse(uri), filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturePath = cursor.getString(columnIndex);
                    cursor.close();
                }
            } else {
                Toast.makeText(getApplicationContext(), "你的相机不支持", Toast.LENGTH_SHORT).show();
            }
        }
        // pictureDialog is null when the screen was recreated while the camera or gallery was open.
        if (pictureDialog != null && pictureDialog.isShowing()) {
            pictureDialog.dismiss();
        }
    }

    // 将拍得照片存储在sd卡
    public String storeImageToSDCARD(Bitmap colorImage) {
        // MediaStore.Images.Media.insertImage saves the bitmap to the shared image store with
        // title and description "avatar1". It returns the new image's content URI as a string, or
        // null if the insert fails.
        String url = MediaStore.Images.Media.insertImage(getContentResolver(), colorImage,
                "avatar1", "avatar1");
        return url;
    }

    //提交网络数据
    private void tuihuoBindData() {
        // Builds the multipart form: user_id, rec_id, note from chosenReason, and goods_img
        // streamed from picturePath with its file name and image/jpeg type. The submit handler has
        // already checked that chosenReason and picturePath are non-null.
        FinalHttp finalHttp = new FinalHttp();
        params = new AjaxParams();
        try {
            File file = new File(picturePath);
            params.put("user_id", userid);//uid
            params.put("rec_id", recid);//recid
            params.put("note", chosenReason);//textView20
            params.put("goods_img", new FileInputStream(file), file.getName(), "image/jpeg");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // the chosen picture is gone or unreadable: nothing is sent
            Toast.makeText(getApplicationContext(), "请选择要上传的图片", Toast.LENGTH_SHORT).show();
            return;
        }
        // The server answer is read as JSON with res and msg. "true" toasts msg, opens
        // CustomerserviceActivity and closes this screen. "false" toasts msg and stays. Any other
        // res value does nothing.
        finalHttp.post(ServiceUtil.WEBSERVICE_IP + "order_return.php", params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object json) {
                Log.d(TAG, json.toString());
                // The response is cast to String before parsing; a body that is not valid JSON
                // ends in the catch without any toast.
                String result = (String) json;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String msg = jsonObject.optString("msg");
                    String res = jsonObject.optString("res");
                    if (res.equals("true")) {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(RefundActivity.this, CustomerserviceActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (res.equals("false")) {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A failed request only reaches the base callback, so the user sees no toast.
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * Opens the reason dialog, creating it and finding its list only on the first call, so both
     * are reused afterwards. A new myDapter is built on each opening from the current selectindex,
     * which makes the checked radio show the last pick.
     */
    private void pickReason() {
        if (dialog == null) {
            dialog = new MyDialog(this, width, (int) (height * 0.6), R.layout.refund_item, R.style.Theme_dialog);
        }
        dialog.show();
        if (listview == null) {
            listview = (ListView) dialog.findViewById(R.id.refunda_lista);
        }
        adapter = new myDapter(this, selectindex, title, reason);
        adapter.notifyDataSetChanged();
        listview.setAdapter(adapter);

        // A tap stores the row's text as reason and repaints the radios before selectindex moves
        // to the tapped position. markSelected depends on that order.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tv = (TextView) view.findViewById(R.id.tv_titles);
                reason = tv.getText().toString();
                markSelected(view);
                selectindex = position;
            }
        });

        dialog.findViewById(R.id.guanbi).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Closing copies reason to textView20 and to chosenReason, which the submit check
                // reads.
                textView20.setText(reason);
                chosenReason = textView20.getText().toString();
                dialog.dismiss();
            }
        });

    }

    /**
     * Draws the fixed reason titles, each with a radio. selectIndex is fixed when the adapter is
     * built, so rows drawn later mark that position. Taps in the open dialog are painted by
     * markSelected directly.
     */
    class myDapter extends BaseAdapter {
        Context context;
        int selectIndex;
        String[] titles;
        String reason;

        public myDapter(Context c, int index, String[] titles, String reason) {
            this.context = c;
            this.selectIndex = index;
            this.titles = titles;
            this.reason = reason;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            return titles[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener identifies rows by position, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Rows are recycled, so the radio is set on every call, in both branches, to drop a
            // previous row's state.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.refunda_item, null);
            }
            TextView tv = (TextView) view.findViewById(R.id.tv_titles);
            tv.setText(getItem(position).toString());
            ImageView iv = (ImageView) view.findViewById(R.id.iv_choicee);
            if (selectIndex == position) {
                iv.setBackgroundResource(R.drawable.pop_radio_selected);
            } else {
                iv.setBackgroundResource(R.drawable.pop_radio_normal);
            }

            return view;
        }

    }

}
