/*
 * Shows one post with its paged comments and lets the user add a top-level comment, optionally
 * with one picture, or reply to a comment or sub-comment. Every network call runs on a new thread
 * and reports to the handler by message code: 100 means post detail loaded, 101 means failure, 103
 * means next comment page, 104 means comment or reply sent, and 105 means picture uploaded. The
 * reply click listeners set sendflag, parentcommentid, replayid, currentposition and
 * currentReplayname before a send, and the 104 branch reads them again when the result arrives. A
 * top-level comment with a picture takes two requests: the comment id returned under 104 goes to
 * sendImg, and the comment is shown only after 105. Picking a picture chains camera or gallery,
 * then a preview screen, then an optional delete screen, all through onActivityResult request
 * codes.
 */
package com.example.smartwuhan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.EmojiAdapter;
import com.bean.Comment;
import com.bean.Post;
import com.bean.Subcomment;
import com.myView.MyListView2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.TextViewImg;
import com.server.UploadImageTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Serves as the list's load-more listener, so scrolling past the last row requests the next
 * comment page.
 */
public class PostDetail2Activity extends AbsListViewBaseActivity implements MyListView2.IXListViewListener{
	/**
	 * Backing list for CommentsAdapter; filled from the post detail, extended by each non-empty
	 * page and by comments built locally after a successful send.
	 */
	private ArrayList<Comment> comments;
	/**
	 * One progress dialog is reused for the first load and for every send; only the handler
	 * dismisses it.
	 */
	private ProgressDialog dialog;
	private Post post;
	private String postid;
	private ImageView faceImageView,picImageView;
	private EditText commentEditText;
	private GridView emojiGridView;
	private TextView sendTextView;
	private DisplayImageOptions options;
	/**
	 * Turns comment text into displayed text with emoji through txtToface.
	 */
	private TextViewImg textViewImg;

	
	private CommentsAdapter adapter;
	/**
	 * Next page number to request. It starts at 2 because the first page of comments comes inside
	 * the post detail; it is reset to 2 on message 100 and incremented only when a page on 103 is
	 * non-empty.
	 */
	private int pagenum = 2;
	
	private final int REPLAY_POST = 1;
	private final int REPLAY_COMMENT = 2;
	private final int REPLAY_SUBCOMMENT = 3;
	/**
	 * Chooses which request the send button builds and how the 104 result is handled; every
	 * successful send sets it back to REPLAY_POST.
	 */
	private int sendflag = REPLAY_POST;
	/**
	 * Set to 1 after a camera shot and 2 after a gallery pick; confrimPicture uses it to choose
	 * which Uri was previewed.
	 */
	private int flag = -1;
	
	/**
	 * Id returned for the last top-level comment, kept so the 105 branch can build the local
	 * Comment after the picture upload.
	 */
	private String commentid;
	private String replayid;
	private String parentcommentid;
	/**
	 * Base64 text of the selected picture, or null when none is chosen. A non-null value routes a
	 * top-level send through sendImg and makes the picture button open the delete screen instead
	 * of the picker.
	 */
	private String imgString;
	private String currentParentcommentId;
	/**
	 * Name of the user being replied to, shown on the locally added Subcomment; a direct reply to
	 * a comment sets it to "".
	 */
	private String currentReplayname;
	/**
	 * Index into comments of the comment being replied to; the 104 branch appends the new
	 * Subcomment at this index.
	 */
	private int currentposition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_post_detail);
		comments = new ArrayList<Comment>();
		// Uses the same placeholder icon while loading, for an empty URI and on failure; caches in
		// memory and on disk; RGB_565 uses two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_picture)
				.showImageForEmptyUri(R.drawable.icon_picture)
				.showImageOnFail(R.drawable.icon_picture)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.considerExifParams(true).build();
		
		textViewImg = new TextViewImg(getApplicationContext());

		// Post id taken from the launching intent; every request of this screen sends it.
		postid = getIntent().getStringExtra("postid");
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView2 = (MyListView2) findViewById(R.id.commentlist);
		faceImageView = (ImageView) findViewById(R.id.faceimg);
		picImageView = (ImageView) findViewById(R.id.picimg);
		commentEditText = (EditText) findViewById(R.id.commentEdittext);
		emojiGridView = (GridView) findViewById(R.id.emoji);
		// Shared through GlobalVar so the EmojiAdapter built in getemoji writes into this field;
		// it must be assigned before getemoji runs.
		GlobalVar.editText = commentEditText;
		sendTextView = (TextView) findViewById(R.id.sendTextView);
		// Load-more on, pull-to-refresh off; onLoadMore below receives the load-more callback.
		listView2.setPullLoadEnable(true);
		listView2.setPullRefreshEnable(false);
		listView2.setXListViewListener(this);
		getemoji(getApplicationContext());
		// Indeterminate and cancelable with back but not by touching outside; the result of
		// getMessage dismisses it.
		dialog = ProgressDialog.show(this, "", "", true, true);
		dialog.setCanceledOnTouchOutside(false);
		getMessage();
		
		// Focus changes and clicks both hide the emoji grid so it is not shown together with the
		// keyboard; the click listener covers taps while the field already has focus, when no
		// focus change fires.
		commentEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (emojiGridView.getVisibility() == View.VISIBLE) {
					emojiGridView.setVisibility(View.GONE);
				}
			}
		});
		commentEditText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (emojiGridView.getVisibility() == View.VISIBLE) {
					emojiGridView.setVisibility(View.GONE);
				}
			}
		});
		
		sendTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text is refused with a toast, so a picture cannot be sent without text.
				final String replaysString = commentEditText.getText().toString();
				if ((replaysString != null)
						&& (!replaysString.equals(""))) {
					dialog.setTitle("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
					dialog.show();
					// The request runs on its own thread and reads sendflag when it executes; a
					// non-null response goes to the handler as 104, a null one as 101.
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							List<NameValuePair> paraList;
							BasicNameValuePair contentParam;
							BasicNameValuePair clientidParam;
							BasicNameValuePair postidParam;
							BasicNameValuePair parentcommentidParam;
							BasicNameValuePair replayidParam;
							paraList = new ArrayList<NameValuePair>();
							String urlString = "";
							HttpServer httpServer = new HttpServer();

							// Top-level comment: addComment with content, userid and postid.
							if (sendflag == REPLAY_POST) {
								urlString = GlobalVar.serverTiebaClient
										+ "addComment";
								contentParam = new BasicNameValuePair(
										"commentcontent", replaysString);
								clientidParam = new BasicNameValuePair(
										"userid", GlobalVar.userid);
								postidParam = new BasicNameValuePair(
										"postid", postid);
								paraList.add(contentParam);
								paraList.add(clientidParam);
								paraList.add(postidParam);
							} else if (sendflag == REPLAY_COMMENT) {
								urlString = GlobalVar.serverTiebaClient
										+ "addsubComment";
								contentParam = new BasicNameValuePair(
										"commentcontent", replaysString);
								clientidParam = new BasicNameValuePair(
										"userid", GlobalVar.userid);
								parentcommentidParam = new BasicNameValuePair(
										"parentcommentid", parentcommentid);
								replayidParam = new BasicNameValuePair(
										"replayid", replayid);
								postidParam = new BasicNameValuePair(
										"postid", postid);
								paraList.add(contentParam);
								paraList.add(clientidParam);
								paraList.add(parentcommentidParam);
								paraList.add(replayidParam);
								paraList.add(postidParam);
							}
							else if (sendflag == REPLAY_SUBCOMMENT) {
								urlString = GlobalVar.serverTiebaClient
										+ "addsubComment";
								contentParam = new BasicNameValuePair(
										"commentcontent", replaysString);
								clientidParam = new BasicNameValuePair(
										"userid", GlobalVar.userid);
								parentcommentidParam = new BasicNameValuePair(
										"parentcommentid", parentcommentid);
								replayidParam = new BasicNameValuePair(
										"replayid", replayid);
								postidParam = new BasicNameValuePair(
										"postid", postid);
								paraList.add(contentParam);
								paraList.add(clientidParam);
								paraList.add(parentcommentidParam);
								paraList.add(replayidParam);
								paraList.add(postidParam);
							}
							
							String resultString = httpServer.httppost(urlString,
									paraList);

							if (resultString != null)
								handler.sendMessage(handler.obtainMessage(104,
										resultString));
							else
								handler.sendMessage(handler.obtainMessage(101));
						}
					};
					new Thread(runnable).start();
				} else {
					Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Hides the keyboard if the text field has focus, then toggles the emoji grid.
		faceImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (commentEditText.hasFocus()) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
				}
				if (emojiGridView.getVisibility() == View.VISIBLE) {
					emojiGridView.setVisibility(View.GONE);
				}
				else {
					emojiGridView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		ImageView addImageView = (ImageView) findViewById(R.id.add);
		// Switches back to top-level mode, shows the picture button that replies hide, and opens
		// the keyboard on the text field.
		addImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendflag = REPLAY_POST;
				picImageView.setVisibility(View.VISIBLE);
				commentEditText.requestFocus();
				commentEditText.setHint("\ufffd\ufffd\u04b2\u02f5\u04bb\ufffd\ufffd...");
				InputMethodManager inputManager = (InputMethodManager) commentEditText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(commentEditText, 0);
			}
		});
		// Thumbnail size for the picture button: 40dp converted to pixels, e.g. 80 at density 2.0.
		image_px = Dp2Px(this,40f);
		picImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no picture chosen the picker opens; otherwise DelImageActivity gets the
				// accepted Uri and answers with PRE_DELETE.
				if(imgString==null){
					showPicturePicker();
				}
				else {
					Intent delIntent = new Intent();
					delIntent.setClass(PostDetail2Activity.this, DelImageActivity.class);
					delIntent.putExtra("uri", comfrimuri);
					startActivityForResult(delIntent, PRE_DELETE);
				}
			}
		});
	}
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: 40dp at density 1.5 gives 60.5,
	 * which becomes 60.
	 */
	private int Dp2Px(Context context, float dp){
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dp * scale + 0.5f);
	}
	private  int image_px;

	/**
	 * Item 0 opens the camera and item 1 the gallery; each result comes back to onActivityResult
	 * under its own request code.
	 */
	private void showPicturePicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setNegativeButton("", null);
		builder.setItems(new String[] { "\ufffd\ufffd\ufffd\ufffd","\ufffd\ufffd\ufffd"},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent openCameraIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes to this fixed file in external storage, and
							// pictureTake reads the path from imageUri rather than from the result
							// intent, so the field must be set here.
							imageUri = Uri.fromFile(new File(Environment
									.getExternalStorageDirectory(), "GTimage.jpg"));
							openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									imageUri);
							startActivityForResult(openCameraIntent, TAKE_PICTURE);
							break;
						case 1:
							Intent openAlbumIntent = new Intent(
									Intent.ACTION_GET_CONTENT);
							openAlbumIntent.setType("image/*");
							startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
							break;
						}
					}
				});

		builder.create().show();
	}
	

	/**
	 * Builds the emoji keys as the decimal strings of 0 through 51, e.g. index 7 gives "7", and
	 * binds them to the grid with the shared text field.
	 */
	private void getemoji(Context applicationContext) {
		ArrayList<String> emojiList = new ArrayList<String>();
		for (int i = 0; i < 52; i++) {
			
			if (i < 10) {
				emojiList.add(i+"");
			}else {
				emojiList.add(i+"");
			}
		}
		EmojiAdapter adapter = new EmojiAdapter(applicationContext,emojiList,GlobalVar.editText);
		emojiGridView.setAdapter(adapter);
	}

	/**
	 * Uploads imgString for the comment id just returned, with type jpg; a response goes to 105,
	 * none to 101. Only the 104 branch calls it, and only while a picture is pending.
	 */
	private void sendImg(final String id) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				HttpServer httpServer = new HttpServer();
				String urlString = GlobalVar.serverTiebaClient
						+ "/addCommentImg";
				List<NameValuePair> paraList = new ArrayList<NameValuePair>();

				BasicNameValuePair imgstringParam = new BasicNameValuePair(
						"imgstring", imgString);
				BasicNameValuePair idParam = new BasicNameValuePair(
						"", id);
				BasicNameValuePair typeParam = new BasicNameValuePair(
						"type", "jpg");
				paraList.add(imgstringParam);
				paraList.add(idParam);
				paraList.add(typeParam);
				String resultString = httpServer.httppost(urlString, paraList);
				if (resultString != null)
					handler.sendMessage(handler.obtainMessage(105,
							resultString));
				else
					handler.sendMessage(handler.obtainMessage(101));
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Fetches and parses the post detail; a parsed Post goes out as 100, while no response or a
	 * null parse result both give 101.
	 */
	private void getMessage() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				HttpServer httpServer = new HttpServer();
				String urlString = GlobalVar.serverTiebaClient
						+ "/getPostDetail?postid=" + postid;
				Log.i("", urlString);
				String jsonString = httpServer.getData(urlString);
				if (jsonString != null) {
					Post postdeatil;
					postdeatil = httpServer.getpostdetail(jsonString);
					if (postdeatil != null)
						handler.sendMessage(handler.obtainMessage(100,
								postdeatil));
					else
						handler.sendMessage(handler.obtainMessage(101));
				} else
					handler.sendMessage(handler.obtainMessage(101));
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * The parameter shadows the field, so the page number is fixed when the thread is created. A
	 * parsed list goes out as 103 even when empty, and the handler treats empty as the end.
	 */
	private void getmoreComments(final int pagenum) {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				HttpServer httpServer = new HttpServer();
				String urlString = GlobalVar.serverTiebaClient
						+ "/getComments?pagenum=" + pagenum + "&postid="
						+ postid;
				String jsonString = httpServer.getData(urlString);
				if (jsonString != null) {
					ArrayList<Comment> newcomments;
					newcomments = httpServer.getComments(jsonString);
					if (newcomments != null)
						handler.sendMessage(handler.obtainMessage(103,
								newcomments));
					else
						handler.sendMessage(handler.obtainMessage(101));
				} else
					handler.sendMessage(handler.obtainMessage(101));
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Created during construction on the main thread, so every branch runs there and may touch
	 * views; each message ends by resetting the list's refresh and load-more states.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				dialog.dismiss();
				post = (Post) msg.obj;
				// Comments are appended to the list, and the header and adapter are created here,
				// after the post has arrived.
				comments.addAll(post.getComments());
				showposttitle();
				showpostcomments();
				pagenum = 2;
			} else if (msg.what == 101) {
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 103) {
				ArrayList<Comment> temp = (ArrayList<Comment>) msg.obj;
				// An empty page means no more comments, so load-more is switched off.
				if (temp.size() == 0) {
					listView2.setPullLoadEnable(false);
					Toast.makeText(getApplicationContext(), "",
							Toast.LENGTH_SHORT).show();
				} else {
					comments.addAll(temp);
					adapter.notifyDataSetChanged();
					pagenum++;
				}
			} else if (msg.what == 104) {
				String resultString = (String) msg.obj;
				if (sendflag == REPLAY_POST) {
					// A response longer than 11 characters is taken as success, and the whole
					// string is the new comment id.
					if (resultString.length() > 11) {
						commentid = resultString;
						if (imgString == null) {
							dialog.dismiss();
							
							// append locally only when every page has been loaded
							if (comments.size()<(pagenum-1)*10+1) {
								Comment comment  = new Comment();
								comment.setCommentid(resultString);
								comment.setCommentcontent(commentEditText.getText().toString());
								comment.setCommentimgheightlist(null);
								comment.setCommentimglist(null);
								comment.setCommentimgwidthlist(null);
								comment.setCommenttime("");
								comment.setCommentusername(GlobalVar.username);
								comment.setSubcomments(new ArrayList<Subcomment>());
								comments.add(comment);
								adapter.notifyDataSetChanged();
							}
							else {
								listView2.setPullLoadEnable(true);
							}
							Toast.makeText(getApplicationContext(), "",
									Toast.LENGTH_SHORT).show();
							// Resets the input to top-level mode: keyboard hidden, text cleared,
							// hint restored, picture button shown again.
							sendflag = REPLAY_POST;
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
							commentEditText.setText("");
							commentEditText.setHint("\ufffd\ufffd\u04b2\u02f5\u04bb\ufffd\ufffd...");
							picImageView.setVisibility(View.VISIBLE);
						} else {
							// With a picture pending, the dialog stays open and the returned id is
							// used for the upload; the input is reset only in the 105 branch.
							sendImg(resultString);
						}
					} else {
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), "",
								Toast.LENGTH_SHORT).show();
					}
				}
				else {
					dialog.dismiss();
					// Reply modes: the response is JSON carrying replaytime, and the new
					// Subcomment is built from it and from the text still in the field, so it must
					// be read before the field is cleared below.
					if (resultString.length() > 11) {
						try {
							JSONObject jsonObject = new JSONObject(resultString);
							Subcomment subcomment = new Subcomment();
							subcomment.setReplayname(currentReplayname);
							subcomment.setReplaytime(jsonObject.optString("replaytime"));
							subcomment.setSendid(GlobalVar.userid);
							subcomment.setSubcommentcontent(commentEditText.getText().toString());
							subcomment.setUsername(GlobalVar.username);
							
							// Depends on currentposition from the reply click still pointing at
							// the same comment; the adapter refresh then redraws that row with the
							// new reply.
							comments.get(currentposition).getSubcomments().add(subcomment);
							adapter.notifyDataSetChanged();
							sendflag = REPLAY_POST;
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
							commentEditText.setText("");
							commentEditText.setHint("\ufffd\ufffd\u04b2\u02f5\u04bb\ufffd\ufffd...");
							picImageView.setVisibility(View.VISIBLE);
						}
						catch(Exception e) {
							
						}
						Toast.makeText(getApplicationContext(), "",
								Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(getApplicationContext(), "",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else if (msg.what == 105) {
				String resultString = (String) msg.obj;
				// A response longer than 20 characters counts as a successful upload; its JSON
				// carries the comma-separated image, height and width lists and the comment time.
				if (resultString.length() > 20) {
					dialog.dismiss();
					try {
						// Same page check as the text-only branch above.
						if (comments.size()<(pagenum-1)*10+1) {
							JSONObject jsonObject = new JSONObject(resultString);
							Comment comment  = new Comment();
							comment.setCommentid(commentid);
							comment.setCommentcontent(commentEditText.getText().toString());
							comment.setCommentimgheightlist(jsonObject.optString("commentimgheightlist"));
							comment.setCommentimglist(jsonObject.optString("commentimglist"));
							comment.setCommentimgwidthlist(jsonObject.optString("commentimgwidthlist"));
							comment.setCommenttime(jsonObject.optString("commenttime"));
							comment.setCommentusername(GlobalVar.username);
							comment.setSubcomments(new ArrayList<Subcomment>());
							comments.add(comment);
							adapter.notifyDataSetChanged();
						}
						else {
							listView2.setPullLoadEnable(true);
						}
					}catch(Exception e) {
						
					}
					Toast.makeText(getApplicationContext(), "",
							Toast.LENGTH_SHORT).show();
					sendflag = REPLAY_POST;
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
					commentEditText.setText("");
					commentEditText.setHint("\ufffd\ufffd\u04b2\u02f5\u04bb\ufffd\ufffd...");
					picImageView.setVisibility(View.VISIBLE);
					// Clears the picture: placeholder thumbnail back and imgString null, so the
					// next send is text-only and the picture button opens the picker again.
					picImageView.setImageResource(R.drawable.img_bg);
					imgString = null;
					System.gc();
					}
				 else {
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "",
							Toast.LENGTH_SHORT).show();
				}
			}
			// Runs after every message code, success or failure.
			listView2.stopRefresh();
			listView2.stopLoadMore();
		}
	};

	/**
	 * Builds the header row with title, time and comment count; it is added before
	 * showpostcomments calls setAdapter, which older ListView versions require.
	 */
	private void showposttitle() {
		View view = LayoutInflater.from(this).inflate(R.layout.post_detail_head, null);
		TextView posttile = (TextView) view.findViewById(R.id.posttitle);
		TextView posttime = (TextView) view.findViewById(R.id.posttime);
		TextView commentnum = (TextView) view.findViewById(R.id.commentnum);
		posttile.setText(post.getPostTitle());
		posttime.setText(post.getTime());
		commentnum.setText(post.getCommentnum());
		listView2.addHeaderView(view);
	}

	private void showpostcomments() {
		adapter = new CommentsAdapter();
		listView2.setAdapter(adapter);
	}

	/**
	 * Reads the activity's comments list directly, so every change to that list is followed by
	 * notifyDataSetChanged.
	 */
	private class CommentsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so the images and
			// sub-comment views added below never pile up on a reused row.
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.comment_item, null);
			ImageView userimgImageView = (ImageView) view.findViewById(R.id.userimg);
			TextView username = (TextView) view.findViewById(R.id.username);
			TextView commenttime = (TextView) view.findViewById(R.id.commenttime);
			TextView floornum = (TextView) view.findViewById(R.id.floornum);
			final TextView commentcontentTextView = (TextView) view.findViewById(R.id.commentcontent);
			LinearLayout commentcontainer = (LinearLayout) view.findViewById(R.id.commentcontain);
			final TextView replayTextView = (TextView) view.findViewById(R.id.replay);
			final LinearLayout subcommentLayout = (LinearLayout) view.findViewById(R.id.subcomments);
			final Comment comment = (Comment) getItem(position);
			username.setText(comment.getCommentusername());
			commenttime.setText(comment.getCommenttime());
			// Floor numbers are 1-based: position 0 shows as 1.
			floornum.setText(position+1 + "");
			commentcontentTextView.setText(textViewImg.txtToface(comment.getCommentcontent()));
			// The first floor gets no reply button; since rows are never reused, the hidden state
			// does not carry over to other rows.
			if (position == 0) {
				replayTextView.setVisibility(View.INVISIBLE);
			}
			// Images are drawn only when the list is neither null, "" nor the text "null". The
			// image, height and width lists are comma-separated and matched by index, so every
			// image entry needs a width entry at the same index.
			if (comment.getCommentimglist() != null&&!comment.getCommentimglist().equals("")&&!comment.getCommentimglist().equals("null")) {
				String[] imgStrings = comment.getCommentimglist().split(",");
				String[] heightStrings = comment.getCommentimgheightlist().split(",");
				String[] widthStrings = comment.getCommentimgwidthlist().split(",");
				for (int i = 0; i <imgStrings.length ; i++) {
					ImageView imageView = new ImageView(getApplicationContext());
					int width;
					
					if (GlobalVar.deviceWidth -30>Integer.parseInt(widthStrings[i])) {
						width = Integer.parseInt(widthStrings[i]);
					}
					else{
						width = GlobalVar.deviceWidth -20;	
					}
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					// The last image gets only a top margin of 10, the others 10 above and below.
					if (i == imgStrings.length-1) {
						layoutParams.setMargins(0, 10, 0, 0);
					}
					else {
						layoutParams.setMargins(0, 10, 0, 10);
					}
					imageView.setLayoutParams(layoutParams);
					imageView.setBackgroundResource(R.color.imgcolor);
					imageView.setImageResource(R.drawable.icon_picture);
					imageView.setScaleType(ImageView.ScaleType.CENTER);
					// Inserted at i+1 so the images follow the container's first child in list
					// order.
					commentcontainer.addView(imageView,i+1);
					// The image URL is the server address plus the stored relative path; it loads
					// asynchronously over the placeholder icon.
					ImageLoader.getInstance().displayImage(GlobalVar.serviceip+imgStrings[i], imageView, options);
				}
			}
			// Each sub-comment view receives its parent comment id and this row's position so a
			// click on it can set up a reply.
			for (int i = 0; i < comment.getSubcomments().size(); i++) {
				Subcomment subcomment = comment.getSubcomments().get(i);
				View subcommentView = createSubcommentView(subcomment,comment.getCommentid(),position);
				subcommentLayout.addView(subcommentView);
			}
			// Sets up a reply to the comment itself: replayid and currentReplayname are "", and
			// the picture button is hidden because replies send no picture.
			replayTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					currentposition = position;
					currentParentcommentId = comment.getCommentid();
					currentReplayname = "";
					parentcommentid = comment.getCommentid();
					replayid = "";
					sendflag = REPLAY_COMMENT;
					picImageView.setVisibility(View.GONE);
					commentEditText.requestFocus();
					commentEditText.setHint("\ufffd\ufffd\u04b2\u02f5\u04bb\ufffd\ufffd...");
					InputMethodManager inputManager = (InputMethodManager) commentEditText
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(commentEditText, 0);
				}
			});
			return view;
		}
	}

	@Override
	public void onRefresh() {
		handler.sendMessage(handler.obtainMessage(104));
	}

	/**
	 * Requests page pagenum; the counter advances only when the 103 branch gets a non-empty page.
	 */
	@Override
	public void onLoadMore() {
		getmoreComments(pagenum);
	}
	
	private static final int TAKE_PICTURE = 0x000000;
	private static final int CHOOSE_PICTURE = 0x000001;
	private static final int PRE_VIEW = 0x000002;
	private static final int PRE_DELETE = 0x000003;
	/**
	 * imageUri is the camera output file, originalUri the gallery pick, and comfrimuri the one
	 * accepted in preview, which the delete screen also receives.
	 */
	private Uri imageUri,comfrimuri,originalUri;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK skip the switch, so a cancelled step keeps the current
		// picture state.
		if (resultCode == RESULT_OK)
		switch (requestCode) {
		case TAKE_PICTURE:
			pictureTake();
			break;

		case CHOOSE_PICTURE:
			pictureChose(data);
			break;
		case PRE_VIEW:
			confrimPicture(data);
			break;
		case PRE_DELETE:
			deletePicture(data);
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * Marks a camera source and sends the camera file to the preview screen.
	 */
	private void pictureTake() {
		flag = 1;
		Intent preIntent = new Intent();
		preIntent.setClass(PostDetail2Activity.this, PreImageActivity.class);
		preIntent.putExtra("uri", imageUri);
		startActivityForResult(preIntent, PRE_VIEW);

	}

	/**
	 * Marks a gallery source; the picked Uri comes from the result intent.
	 */
	private void pictureChose(Intent data) {
		flag = 2;
		originalUri = data.getData();
		Intent preIntent = new Intent();
		preIntent.setClass(PostDetail2Activity.this, PreImageActivity.class);
		preIntent.putExtra("uri", originalUri);
		startActivityForResult(preIntent, PRE_VIEW);
	}
	
	/**
	 * Picks the previewed Uri by flag, decodes it within 480 by 800, sets a square thumbnail of
	 * image_px, and keeps the Base64 text of the decoded bitmap. Both uses happen before recycle;
	 * if decoding yields null, the earlier picture stays.
	 */
	private void confrimPicture(Intent data) {
		if (flag == 2) {
			comfrimuri = originalUri;
		} else if (flag == 1) {
			comfrimuri = imageUri;
		}
		UploadImageTools uploadImageTools = new UploadImageTools();
		Bitmap photo = uploadImageTools.getImgFromUri(comfrimuri, 480, 800, this);
		if (photo != null) {
			Bitmap smallBitmap = UploadImageTools.zoomBitmap(photo, image_px, image_px);
			picImageView.setImageBitmap(smallBitmap);
			imgString =UploadImageTools.BitmapToBase64Str2(photo);
			photo.recycle();
		}
	}
	
	/**
	 * Clears the picture only when the delete screen returned an intent.
	 */
	private void deletePicture(Intent data) {
		if (data != null) {
			imgString = null;
			comfrimuri = null;
			picImageView.setImageResource(R.drawable.img_bg);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the emoji grid is open, the first back press only hides it and super.onKeyDown,
		// which handles back, is not reached.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
			if (emojiGridView.getVisibility() == View.VISIBLE) {
				emojiGridView.setVisibility(View.GONE);
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Builds one sub-comment row; its click sets up a reply aimed at this sub-comment's sender
	 * under the parent comment id.
	 */
	private View createSubcommentView(final Subcomment subcomment,final String id,final int position){
		View subcommentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.subcomment_item, null);
		TextView subcommentusername = (TextView) subcommentView.findViewById(R.id.subcommentusername);
		TextView subcommentcontent = (TextView) subcommentView.findViewById(R.id.subcommentcontent);
		TextView subcommenttime = (TextView) subcommentView.findViewById(R.id.subcommenttime);
		subcommentusername.setText(subcomment.getUsername()+" : ");
		// getReplayname must not be null; a non-empty name is put in front of the content.
		if (subcomment.getReplayname().equals("")) {
			subcommentcontent.setText(textViewImg.txtToface(subcomment.getSubcommentcontent()));
		}
		else {
			subcommentcontent.setText(textViewImg.txtToface(""+subcomment.getReplayname()+" :"+subcomment.getSubcommentcontent()));
		}
		subcommenttime.setText(subcomment.getReplaytime());
		subcommentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentposition = position;
				currentParentcommentId = id;
				// The sender id becomes replayid, and the sender's username becomes both the hint
				// and the name shown on the locally added reply.
				replayid = subcomment.getSendid();
				parentcommentid = id;
				sendflag = REPLAY_SUBCOMMENT;
				picImageView.setVisibility(View.GONE);
				commentEditText.requestFocus();
				commentEditText.setHint(""+subcomment.getUsername());
				currentReplayname = subcomment.getUsername();
				InputMethodManager inputManager = (InputMethodManager) commentEditText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(commentEditText, 0);
			}
		});
		return subcommentView;
	}
}
