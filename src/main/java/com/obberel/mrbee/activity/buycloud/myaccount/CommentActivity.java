/*
 * Builds a list of comment rows, each with review buttons, a rating bar, a text box and four
 * picture slots whose tags combine a row prefix with a slot number. Tapping a slot stores its tag
 * in the static field tag and opens a dialog to take a photo (request 1) or pick one from the
 * gallery (request 4). onActivityResult saves the result under that tag and refreshes the list,
 * and getView draws each stored bitmap or a placeholder. When the slot already holds a bitmap, the
 * dialog also offers to clear it or open it in ShowImage. onDestroy empties both maps.
 */
package com.obberel.mrbee.activity.buycloud.myaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obberel.mrbee.R;
import com.obberel.mrbee.views.ShowImage;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Comment screen. Each row has a review choice, a rating, a text box and four picture slots. Slot
 * bitmaps are kept in pictures and their file paths in picturesPath, both keyed by the slot tag.
 */
public class CommentActivity extends Activity implements
		View.OnClickListener {
	private ListView comment_list; // listveiw 控件
	private Button submit_comment;// 提交评论按钮
	private TextView comment_time;// 评论时间
	// 每一行的标识，用作图片 key 的前缀
	public String[] ceshi = { "第一行", "第二行" };
	private AlertDialog dialog;
	private Map<String, String> picturesPath = new HashMap<String, String>();// 上传图片的路径
	private CommentAdapter adapter;// 获取适配器
	private Map<String, Bitmap> pictures = new HashMap<String, Bitmap>();
	/**
	 * Key of the slot last tapped. The dialog and onActivityResult both read it, so
	 * MyClickListener must set it before either runs. Because it is static, it keeps its value if
	 * the activity is recreated while the camera or gallery is open.
	 */
	private static String tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		findViewById(R.id.comment_back).setOnClickListener(this);
		comment_time = (TextView) findViewById(R.id.comment_time);
		comment_list = (ListView) findViewById(R.id.comment_list);
		submit_comment = (Button) findViewById(R.id.submit_comment);
		adapter = new CommentAdapter(this, null);
		comment_list.setAdapter(adapter);
		submit_comment.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back view is handled here; the submit button also uses this listener and
		// reaches default.
		switch (v.getId()) {
		case R.id.comment_back:
			finish();
			break;

		default:
			break;
		}
	}

	public class CommentAdapter extends BaseAdapter {
		private JSONArray data;
		private Context mContext;

		public CommentAdapter(Context context, JSONArray data) {
			this.mContext = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			// onCreate passes null data, so the list shows two rows, one for each entry in ceshi.
			return data != null ? data.length() : 2;
			
		}

		@Override
		public Object getItem(int position) {
			return data != null ? data.opt(position) : null;
		}

		public JSONArray getList() {
			return data;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				final ViewGroup viewGroup) {
			// A recycled row is bound again in full below: tags, bitmaps and listeners are all set
			// for the new position.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_comment_item, null);
			}
			ImageView commentItemImage = (ImageView) convertView
					.findViewById(R.id.comment_item_image); // 图片
			TextView commentItemName = (TextView) convertView
					.findViewById(R.id.comment_item_name);// 名称
			
			// 评论系统
			final TextView review_good = (TextView) convertView.findViewById(R.id.review_good);//好评
			final TextView review_in = (TextView) convertView.findViewById(R.id.review_in);//中评
			final TextView review_bad = (TextView) convertView.findViewById(R.id.review_bad);//差评
			//上传图片的ImageView
			final ImageView shangchuantupian1 = (ImageView) convertView.findViewById(R.id.shangchuantupian1);
			final ImageView shangchuantupian2 = (ImageView) convertView.findViewById(R.id.shangchuantupian2);
			final ImageView shangchuantupian3 = (ImageView) convertView.findViewById(R.id.shangchuantupian3);
			final ImageView shangchuantupian4 = (ImageView) convertView.findViewById(R.id.shangchuantupian4);
			//输入框
			EditText commentinput =(EditText) convertView.findViewById(R.id.comment_input);
			//评分系统
			RatingBar ratingBar =(RatingBar) convertView.findViewById(R.id.comment_ratingBar);
			//评论事件
			review_good.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Toast.makeText(mContext, String.valueOf(view.getId()), 1000).show();
					review_good.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.yuanjiao_chengbian_5dp_baidi));
					review_in.setBackgroundDrawable(null);
					review_bad.setBackgroundDrawable(null);
				}
			});
			review_in.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Toast.makeText(mContext, String.valueOf(view.getId()), 1000).show();	
					review_in.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.yuanjiao_chengbian_5dp_baidi));
					review_good.setBackgroundDrawable(null);
					review_bad.setBackgroundDrawable(null);
				}
			});
			review_bad.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {		
					Toast.makeText(mContext, String.valueOf(view.getId()), 1000).show();
					review_bad.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.yuanjiao_chengbian_5dp_baidi));
					review_in.setBackgroundDrawable(null);
					review_good.setBackgroundDrawable(null);
				}
			});
			//图片设置tag
			shangchuantupian1.setTag(ceshi[position] + "_1");
			shangchuantupian2.setTag(ceshi[position] + "_2");
			shangchuantupian3.setTag(ceshi[position] + "_3");
			shangchuantupian4.setTag(ceshi[position] + "_4");
			// The placeholder is decoded from the drawable on every getView call.
			InputStream is = mContext.getResources().openRawResource(R.drawable.btn_add_normal);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			// Each slot shows its stored bitmap, or the placeholder when its key is absent or was
			// cleared to null; with an empty map, all four get the placeholder.
			if(pictures != null && pictures.size()>0){
				if (pictures.get(ceshi[position]+"_1") != null) {
					shangchuantupian1.setImageBitmap(pictures.get(ceshi[position]+"_1"));
				} else {
					shangchuantupian1.setImageBitmap(bitmap);
				}
				if (pictures.get(ceshi[position]+"_2") != null) {
					shangchuantupian2.setImageBitmap(pictures.get(ceshi[position]+"_2"));
				} else {
					shangchuantupian2.setImageBitmap(bitmap);
				}
				if (pictures.get(ceshi[position]+"_3") != null) {
					shangchuantupian3.setImageBitmap(pictures.get(ceshi[position]+"_3"));
				} else {
					shangchuantupian3.setImageBitmap(bitmap);
				}
				if (pictures.get(ceshi[position]+"_4") != null) {
					shangchuantupian4.setImageBitmap(pictures.get(ceshi[position]+"_4"));
				} else {
					shangchuantupian4.setImageBitmap(bitmap);
				}
				
			}else{
				shangchuantupian1.setImageBitmap(bitmap);
				shangchuantupian2.setImageBitmap(bitmap);
				shangchuantupian3.setImageBitmap(bitmap);
				shangchuantupian4.setImageBitmap(bitmap);
			}

			// The listener reads the slot's tag from the view, so one class serves all four slots.
			shangchuantupian1.setOnClickListener(new MyClickListener());
			shangchuantupian2.setOnClickListener(new MyClickListener());
			shangchuantupian3.setOnClickListener(new MyClickListener());
			shangchuantupian4.setOnClickListener(new MyClickListener());
			JSONObject item = (JSONObject) getItem(position);

			return convertView;
		}
	}

	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			tag = (String) v.getTag();
			showDialog();
			Toast.makeText(CommentActivity.this,v.getTag()+"", 1000).show();
		}
	}

	// 自定义dialoged
	private void showDialog() {
		// The custom layout is set after show() so that it replaces the content the AlertDialog
		// builds when shown.
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.myaccout_chios);
		// Clear and view are offered only when the tapped slot holds a bitmap; otherwise both are
		// hidden.
		if (pictures.get(tag) != null) {
			if (pictures.get(tag) != null) {
				dialog.findViewById(R.id.clear).setVisibility(View.VISIBLE);
				dialog.findViewById(R.id.clear).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Stores null instead of removing the key, so pictures.size() still
								// counts it. getView then shows the placeholder.
								pictures.put(tag, null);
								if (dialog.isShowing()) {
									dialog.dismiss();
									adapter.notifyDataSetChanged();
								}
							}
						});

				dialog.findViewById(R.id.look).setVisibility(View.VISIBLE);
				dialog.findViewById(R.id.look).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								final Intent intent = new Intent(
										CommentActivity.this, ShowImage.class);
								// ShowImage gets the tapped key as the "index" extra, and the
								// whole bitmap map with the row prefixes through its static
								// setData.
								intent.putExtra("index", tag);
								ShowImage.setData(pictures, ceshi);
								startActivity(intent);
								dialog.dismiss();
							}
						});
			}
		} else {
			dialog.findViewById(R.id.clear).setVisibility(View.GONE);
			dialog.findViewById(R.id.look).setVisibility(View.GONE);
		}
		TextView title = ((TextView) dialog.findViewById(R.id.title_phone));
		title.setText("上传图片");
		// 拍照
		dialog.getWindow().findViewById(R.id.paizhao)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The photo goes to a file named after the slot key, for example <external
						// storage>/mrbee/第一行_1.jpg; onActivityResult rebuilds the same path for
						// request 1.
						File f = new File(Environment
								.getExternalStorageDirectory()
								+ "/mrbee/"
								+ tag + ".jpg");
						if (!f.exists()) {
							// Creates the mrbee folder so the camera app can write the file.
							f.getParentFile().mkdirs();
						}
						intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, 
								Uri.fromFile(f));
						// Request codes 1 (camera) and 4 (gallery) select the branch in
						// onActivityResult.
						startActivityForResult(intent, 1);
					}
				});
		// 相册
		dialog.getWindow().findViewById(R.id.xiangce)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(i, 4);
					}
				});
		// 关闭
		dialog.getWindow().findViewById(R.id.tx_close)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery branch needs returned data; the camera branch runs for any result code and
		// reads whatever file is at the slot's path.
		if (requestCode == 4 && data != null) {
			// 获取相册中选择的单个图片
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// A provider may give no cursor, no row or no DATA column; the path is then null.
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			String picturePath = null;
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
			}
			// The path is stored even when null, together with the bitmap under the same key.
			picturesPath.put(tag, picturePath);
			if (cursor != null) {
				cursor.close();
			}
			tag.split("_");
			// The bitmap is loaded from the content Uri, not from picturePath.
			pictures.put(tag, Myaccount.getBitpMap(this, selectedImage));
			adapter.notifyDataSetChanged();
		} else if (requestCode == 1) {
			Uri originalUri = Uri.fromFile(new File(Environment
					.getExternalStorageDirectory()
					+ "/mrbee/"+ tag + ".jpg"));
			Bitmap bm = Myaccount.getBitpMap(CommentActivity.this,
					originalUri);
			// With no bitmap, the method returns before the dialog dismissal below, and the slot
			// keeps its old picture.
			if (bm == null) {
				return;
			}
			// Bitmap and path are stored under the slot key, and notifyDataSetChanged makes
			// getView redraw the slot.
			pictures.put(tag, bm);
			picturesPath.put(tag,Environment.getExternalStorageDirectory()+ "/mrbee/" + tag+ ".jpg");
			adapter.notifyDataSetChanged();
		}
		// dialog is null when the screen was recreated while the camera or gallery was open.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Both maps are emptied, dropping every stored bitmap and path when the screen is
		// destroyed.
		super.onDestroy();
		if (pictures != null) {
			pictures.clear();
		}
		if (picturesPath != null)
			picturesPath.clear();

	}

}
