/*
 * Shows one discount quote fetched by the item id passed in the launching intent, and lets the
 * user share it, report it, bid on it or mark it traded, or delete it. onCreate binds the views
 * and listeners, then ensureUi starts the fetch. viewCallback parses the reply into quoteView and
 * decides which fields, images and buttons appear, and it sets tradeStatusMode. The submit and
 * share listeners read that shared state when clicked. The complain, trade-status and delete
 * actions each show a loading layout, call the Api with their own CallBack, and that callback
 * dismisses the loading layout.
 */
package org.melvevan.huipiao.quote;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalritor.api.CallBack;
import com.zalritor.utils.MsStringUtils;

import java.util.ArrayList;

import org.melvevan.huipiao.GoodsPhotoActivity;
import org.melvevan.huipiao.R;
import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.types.QuoteViewImagesType;
import org.melvevan.huipiao.types.QuoteViewType;
import org.melvevan.huipiao.types.Successmsg;
import org.melvevan.huipiao.utils.AsyncImageUtils;
import org.melvevan.huipiao.widget.FLActivity;

public class QuoteDiscountViewActivity extends FLActivity {

	public ImageButton backButton;
	public TextView typeText;
	public TextView accepterText;
	public TextView bankText;
	public TextView amountText;
	public TextView endDateText;
	public TextView expectText;
	public TextView cityText;
	public TextView addTimeText;
	public TextView remarkText;
	public TextView leftDayText;
	public TextView accepterTipText;
	public View bidLayout;
	public LinearLayout deleteLayout;
	public Button submitButton;
	public Button deleteButton;
	public TextView imagesText;
	public LinearLayout imagesLayout;
	public LinearLayout imagesLayout1;
	public ImageView photoView11;
	public ImageView photoView12;
	public ImageView photoView13;
	public ImageView photoView14;
	public LinearLayout imagesLayout2;
	public ImageView photoView21;
	public ImageView photoView22;
	public ImageView photoView23;
	public ImageView photoView24;
	public ImageView shareButton;
	public ImageView complainButton;
	
	/**
	 * Read from the "intent.item.id" extra in onCreate; every Api call made from this screen sends
	 * it.
	 */
	public String itemId = null;
	/**
	 * Holds the eight photo slots in row order: indexes 0 to 3 are the first row (11 to 14) and
	 * indexes 4 to 7 are the second row (21 to 24). The image loop in viewCallback maps image i to
	 * slot i.
	 */
	public ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	/**
	 * Stays null until viewCallback parses a reply. The share, submit and image handlers read it
	 * after that.
	 */
	public QuoteViewType quoteView = null;
	/**
	 * Set to true only by viewCallback, when the quote is not yet traded and show_btn_tradestatus
	 * is 1. It switches the submit button from opening the bid form to confirming a trade-status
	 * change.
	 */
	public boolean tradeStatusMode = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		TAG = this.getLocalClassName();
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_quote_discount_view);
		
		Intent intent = getIntent();
		if(intent.hasExtra("intent.item.id")) {
			itemId = intent.getStringExtra("intent.item.id");
		}
		
		// A missing or empty id closes the screen right away. The return skips linkUiVar and
		// bindListener, so no views are bound and no request is sent.
		if(TextUtils.isEmpty(itemId)) {
			finish();
			return;
		}
		
		// Order matters here: the views must be found before listeners are attached, and both
		// before the request whose callback fills them in.
		this.linkUiVar();
		this.bindListener();
		this.ensureUi();
	}
	
	@Override
	public void ensureUi() {
		Api api = new Api(viewCallback, mApp);
		api.quote_discount_view(itemId);
	}

	@Override
	public void linkUiVar() {
		backButton = (ImageButton) findViewById(R.id.navbar_back);
		typeText = (TextView) findViewById(R.id.textType);
		accepterText = (TextView) findViewById(R.id.textAccepter);
		bankText = (TextView) findViewById(R.id.textBank);
		amountText = (TextView) findViewById(R.id.textAmount);
		endDateText = (TextView) findViewById(R.id.textEnddate);
		expectText = (TextView) findViewById(R.id.textExpect);
		cityText = (TextView) findViewById(R.id.textCity);
		addTimeText = (TextView) findViewById(R.id.textAddtime);
		remarkText = (TextView) findViewById(R.id.textRemark);
		leftDayText = (TextView) findViewById(R.id.textLeftday);
		accepterTipText = (TextView) findViewById(R.id.textAccepterTip);
		bidLayout = findViewById(R.id.layoutB1);
		deleteLayout = (LinearLayout) findViewById(R.id.layoutB2);
		submitButton = (Button) findViewById(R.id.btnSubmit);
		deleteButton = (Button) findViewById(R.id.btnDel);
		imagesText = (TextView) findViewById(R.id.txtImages);
		// The image caption, both image rows and all eight photos start hidden. viewCallback shows
		// only as many as the quote has images.
		imagesText.setVisibility(View.GONE);
		imagesLayout = (LinearLayout) findViewById(R.id.llayoutImages);
		imagesLayout.setVisibility(View.GONE);
		imagesLayout1 = (LinearLayout) findViewById(R.id.llayoutImages1);
		imagesLayout1.setVisibility(View.GONE);
		photoView11 = (ImageView) findViewById(R.id.imgPhoto11);
		photoView11.setVisibility(View.GONE);
		imageViews.add(photoView11);
		photoView12 = (ImageView) findViewById(R.id.imgPhoto12);
		photoView12.setVisibility(View.GONE);
		imageViews.add(photoView12);
		photoView13 = (ImageView) findViewById(R.id.imgPhoto13);
		photoView13.setVisibility(View.GONE);
		imageViews.add(photoView13);
		photoView14 = (ImageView) findViewById(R.id.imgPhoto14);
		photoView14.setVisibility(View.GONE);
		imageViews.add(photoView14);
		imagesLayout2 = (LinearLayout) findViewById(R.id.llayoutImages2);
		imagesLayout2.setVisibility(View.GONE);
		photoView21 = (ImageView) findViewById(R.id.imgPhoto21);
		photoView21.setVisibility(View.GONE);
		imageViews.add(photoView21);
		photoView22 = (ImageView) findViewById(R.id.imgPhoto22);
		photoView22.setVisibility(View.GONE);
		imageViews.add(photoView22);
		photoView23 = (ImageView) findViewById(R.id.imgPhoto23);
		photoView23.setVisibility(View.GONE);
		imageViews.add(photoView23);
		photoView24 = (ImageView) findViewById(R.id.imgPhoto24);
		photoView24.setVisibility(View.GONE);
		imageViews.add(photoView24);
		// Both toolbar icons are cast to ImageButton, which is a subclass of ImageView, so storing
		// them in ImageView fields works.
		shareButton = (ImageButton) findViewById(R.id.navbar_share);
		complainButton = (ImageButton) findViewById(R.id.navbar_complain);
	}

	@Override
	public void bindListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing does nothing until the quote has loaded with non-empty share words. The
				// shared text is the words, a space, then the link.
				if(quoteView != null && quoteView.share != null && !TextUtils.isEmpty(quoteView.share.words)) {
					OnekeyShare oks = new OnekeyShare();
					oks.setText(quoteView.share.words + " " + quoteView.share.link);
					oks.setTitle("分享汇票");
					oks.setTitleUrl(quoteView.share.link);
					oks.setSite("汇票助手");
					oks.setUrl(quoteView.share.link);
					oks.setImageUrl("http://www.app.example/apple-touch-icon.png");
					oks.setSilent(false);
					oks.setDialogMode();
					oks.show(getBaseContext());
				}
			}
		});
		
		complainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
				alert.setTitle("举报此信息");
				alert.setMessage("请填写举报原因");
				// The input view is inflated once per dialog, and the positive handler keeps a
				// final reference to it so it can read what was typed.
				final View dialogView = ((LayoutInflater) mActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_text_input, null);
				alert.setView(dialogView);
				
				alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The reason is read when the user confirms, not when the dialog opens. It
						// is sent as is, even when empty.
						String complain = ((EditText) dialogView.findViewById(R.id.edittext_edit)).getText().toString();
						showLoadingLayout("正在提交举报...");
						Api api = new Api(complainCallback, mApp);
						// The first argument is a fixed label for this kind of page, followed by
						// the item id and the typed reason. complainCallback clears the loading
						// layout and keeps the screen open.
						api.complain("quote_discount_view", getItemId(), complain);
					}
				});
				alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
			}
		});
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// tradeStatusMode is fixed by the last viewCallback. In that mode the button asks
				// for confirmation and sends trade status "1" rather than opening the bid form.
				if(tradeStatusMode) {
					new AlertDialog.Builder(mActivity)
				    .setTitle("标记完成")
				    .setMessage("确定要标记此交易完成?")
				    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				        	showLoadingLayout("正在标记...");
				        	Api api = new Api(tradeStatusCallback, mApp);
				        	api.quote_discount_tradestatus(getItemId(), "1");
				        }
				     })
				    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				        }
				     }).create().show();
				} else {
					Intent intent = new Intent();
					intent.setClass(mActivity, QuoteDiscountSendActivity.class);
					// The id is copied onto the parsed quote before it goes into the intent, so
					// QuoteDiscountSendActivity receives both the details and the item id.
					quoteView.id = getItemId();
					intent.putExtra("intent.item.quote.discount", quoteView);
					mActivity.startActivity(intent);
				}
			}
		});
		
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDeleteDialog();
			}
		});
	}
	
	public CallBack viewCallback = new CallBack() {
		@Override
		public void onFailure(String message) {
			// A failed load only goes to the base CallBack. The views keep their layout defaults,
			// with images hidden.
			super.onFailure(message);
		}

		@Override
		public void onSuccess(String responseString) {
			Gson gson = new Gson();
			try {
				// Only JsonSyntaxException is caught below. If parsing throws, quoteView keeps its
				// earlier value and none of the views are updated.
				quoteView = gson.fromJson(responseString,
						QuoteViewType.class);
				
				getTypeText().setText(quoteView.bill_mode);
				getAccepterText().setText(quoteView.accepter);
				getAmountText().setText(
						quoteView.bill_amount + "万元");
				
				// bill_type 2 fills the bank and picks the accepter label from bill_attr (2 gives
				// one label, anything else the other). Any other bill_type hides the bid and
				// delete layouts entirely.
				if (MsStringUtils.str2int(quoteView.bill_type) == 2) {
					getBankText().setText(quoteView.opening_bank);

					if (MsStringUtils.str2int(quoteView.bill_attr) == 2) {
						getAccepterTipText().setText("承兑人");
					} else {
						getAccepterTipText().setText("付款人");
					}
				} else {
					getBidLayout().setVisibility(View.GONE);
					getDeleteLayout().setVisibility(View.GONE);
				}

				getEndDateText().setText(quoteView.end_date);

				// An empty expected rate is shown as a fixed negotiable-price text instead of a
				// blank field.
				if (TextUtils.isEmpty(quoteView.rate_expect)) {
					getExpectText().setText("面议");
				} else {
					getExpectText().setText(quoteView.rate_expect);
				}

				getCityText().setText(quoteView.trade_city);
				getAddTimeText().setText(
						quoteView.publish_date);
				getRemarkText().setText(quoteView.remark);
				// A left_day that parses above zero shows the count with a suffix, for example "5"
				// becomes "5天过期". Zero or below shows the expired text.
				if (MsStringUtils.str2int(quoteView.left_day) > 0) {
					getLeftDayText().setText(
							quoteView.left_day + "天过期");
				} else {
					getLeftDayText().setText("已过期");
				}
				
				if (quoteView.images != null && quoteView.images.size() > 0) {
					getImagesText().setVisibility(View.VISIBLE);
					getImagesLayout().setVisibility(View.VISIBLE);
					getImagesLayout1().setVisibility(View.VISIBLE);
					// The second row is shown only when there are more than four images. For
					// example, six images fill slots 0 to 3 in the first row and slots 4 and 5 in
					// the second, and slots 6 and 7 stay hidden.
					if (quoteView.images.size() > 4) {
						getImagesLayout2().setVisibility(View.VISIBLE);
					}

					for (int i = 0; i < quoteView.images.size(); i++) {
						// getImageViews returns a raw ArrayList, so the cast is needed.
						ImageView imageView = (ImageView) getImageViews().get(i);
						imageView.setVisibility(View.VISIBLE);

						QuoteViewImagesType img = quoteView.images.get(i);
						String thumb = img.thumb;
						// The view shows the thumbnail URL, using the none drawable until it
						// loads. The full image URL is captured here so each click opens
						// GoodsPhotoActivity with that image's own URL.
						final String image = img.image;
						AsyncImageUtils.setImage(imageView, thumb,
								R.drawable.none);
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(mActivity,
										GoodsPhotoActivity.class);
								intent.putExtra("images", image);
								mActivity.startActivity(intent);
							}
						});
					}

				}

				// show_btn_bid only sets the button's starting visibility. The trade-status checks
				// below run after it and can change its visibility, text and color.
				if (quoteView.show_btn_bid == 1) {
					getSubmitButton().setVisibility(View.VISIBLE);
				} else {
					getSubmitButton().setVisibility(View.GONE);
				}

				// A traded quote always shows the button, but disabled, grey and with a
				// closed-for-bids text, even when show_btn_bid is not 1.
				if (quoteView.trade_status == 1) {// 已交易
					getSubmitButton().setText("该票已交易，不再接收报价");
					getSubmitButton().setEnabled(false);
					getSubmitButton().setBackgroundColor(Color.rgb(177, 177, 177));
					getSubmitButton().setVisibility(View.VISIBLE);
				} else {
					// If show_btn_tradestatus is not 1, tradeStatusMode stays false and the button
					// keeps the visibility set by show_btn_bid.
					if (quoteView.show_btn_tradestatus == 1) {
						tradeStatusMode = true;
						getSubmitButton().setText("标记为已交易");
						getSubmitButton().setBackgroundColor(Color.rgb(43, 163, 213));
						getSubmitButton().setVisibility(View.VISIBLE);
					}
				}

				// This sets only the button's visibility. The layout that holds it may already
				// have been hidden in the bill_type branch above.
				if (quoteView.show_btn_delete == 1) {
					getDeleteButton().setVisibility(View.VISIBLE);
				} else {
					getDeleteButton().setVisibility(View.GONE);
				}

			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
	};
	
	public CallBack tradeStatusCallback = new CallBack() {
		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			dismissLoadingLayout();
			showAlert(message);
		}

		@Override
		public void onSuccess(String responseString) {
			Gson gson = new Gson();
			try {
				Successmsg successmsg = gson.fromJson(responseString, Successmsg.class);
				if(!TextUtils.isEmpty(successmsg.success_message)) {
					showMessage(successmsg.success_message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			dismissLoadingLayout();
			finish();
		}
	};
	
	/**
	 * Behaves like tradeStatusCallback: it closes the screen after a successful delete and shows
	 * an alert on failure.
	 */
	public CallBack deleteCallback = new CallBack() {
		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			dismissLoadingLayout();
			showAlert(message);
		}

		@Override
		public void onSuccess(String responseString) {
			Gson gson = new Gson();
			try {
				Successmsg successmsg = gson.fromJson(responseString, Successmsg.class);
				if(!TextUtils.isEmpty(successmsg.success_message)) {
					showMessage(successmsg.success_message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			dismissLoadingLayout();
			finish();
		}
	};
	
	public CallBack complainCallback = new CallBack() {
		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			dismissLoadingLayout();
			showAlert(message);
		}

		// Unlike the other two action callbacks, success only shows the optional message and
		// removes the loading layout. The user stays on the quote.
		@Override
		public void onSuccess(String responseString) {
			Gson gson = new Gson();
			try {
				Successmsg successmsg = gson.fromJson(responseString, Successmsg.class);
				if(!TextUtils.isEmpty(successmsg.success_message)) {
					showMessage(successmsg.success_message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			dismissLoadingLayout();
		}
	};

	/**
	 * Asks for confirmation first. Only the positive button shows the loading layout and sends the
	 * delete request, and deleteCallback handles the reply.
	 */
	public final void openDeleteDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				mActivity);

		// set dialog message
		alertDialogBuilder.setTitle("删除票源").setMessage("是否删除票源")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showLoadingLayout("正在删除...");
						Api api = new Api(deleteCallback, mApp);
						api.quote_discount_delete(getItemId());
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create().show();
	}
	
	private String getItemId() {
		return itemId;
	}
	
	private TextView getTypeText() {
		return typeText;
	}
	
	private TextView getAccepterText() {
		return accepterText;
	}
	
	private TextView getAmountText() {
		return amountText;
	}
	
	private TextView getBankText() {
		return bankText;
	}
	
	private TextView getAccepterTipText() {
		return accepterTipText;
	}
	
	private View getBidLayout() {
		return bidLayout;
	}
	
	private LinearLayout getDeleteLayout() {
		return deleteLayout;
	}
	
	private TextView getEndDateText() {
		return endDateText;
	}
	
	private TextView getExpectText() {
		return expectText;
	}
	
	private TextView getCityText() {
		return cityText;
	}
	
	private TextView getAddTimeText() {
		return addTimeText;
	}
	
	private TextView getRemarkText() {
		return remarkText;
	}
	
	private TextView getLeftDayText() {
		return leftDayText;
	}
	
	private TextView getImagesText() {
		return imagesText;
	}
	
	private LinearLayout getImagesLayout() {
		return imagesLayout;
	}
	
	private LinearLayout getImagesLayout1() {
		return imagesLayout1;
	}
	
	private LinearLayout getImagesLayout2() {
		return imagesLayout2;
	}
	
	/**
	 * Returns the raw list type, which is why callers must cast each element to ImageView.
	 */
	private ArrayList getImageViews() {
		return imageViews;
	}
	
	private Button getSubmitButton() {
		return submitButton;
	}
	
	private Button getDeleteButton() {
		return deleteButton;
	}
}
