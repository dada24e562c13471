/*
 * Binds a settings screen's driver-profile widgets to the profile held in MemorySharedData and
 * lets the driver add an avatar and a car photo. The constructor finds the views and requests the
 * profile. On success it fills the text area and starts async loads of any stored picture URLs,
 * and onImageFinishedLoad then swaps each spinner for its image. Tapping an add button prepares an
 * empty file under saveDir and opens the camera. The public getAvatarPhotoFromCamera and
 * getCarPhotoFromCamera read that file, downsample it, rewrite it, upload it and then record its
 * server path. The context must be a SettingActivity, since every dialog and page switch casts to
 * it.
 */
package com.sc.taxishark.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sc.taxishark.R;
import com.sc.taxishark.activities.SettingActivity;
import com.sc.taxishark.beans.TaxisharkUser;
import com.sc.taxishark.data.MemorySharedData;
import com.sc.taxishark.http.AsynImageLoader;
import com.sc.taxishark.model.GetUserProfileModel;
import com.sc.taxishark.model.SaveDriverImageModel;
import com.sc.taxishark.model.UploadFileModel;
import com.sc.taxishark.utils.ConstantUtil;
import com.sc.taxishark.utils.TaxisharkPageSwitchUtil;
import com.sc.taxishark.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingProfileView extends LinearLayout implements AsynImageLoader.OnImageFinishedLoadListener{
	
	private Button btnToEditTextProfile;
	private Button btnAddAvatar, btnAddCar;
	private ImageView imgAvatar;
	private ImageView imgCar;
	private View mContentView;
	private Context mContext;
	private ProgressBar prgAvatar;
	private ProgressBar prgCar;
	private TextView txtTextProfile;
	/**
	 * Snapshot of the shared profile taken when the profile request succeeds; it stays null until
	 * then, so initProfileData may only run from that callback.
	 */
	private JSONObject profileJsonObject;
	
	/**
	 * An empty string means no picture. These fields are what the full-screen viewer opens and
	 * what onImageFinishedLoad compares against, and saveDriverImage replaces them once an upload
	 * is recorded.
	 */
	private String avatarUrl = "";
	private String carUrl = "";
	
	/**
	 * Computed once at construction; initProfileView creates the folder if it is missing, and both
	 * camera files are placed in it under names built from the user's email.
	 */
	private String saveDir = Environment.getExternalStorageDirectory().getPath() + "/temp_images";
	private Bitmap avatarPhoto, carPhoto;
	/**
	 * Set only by an add-button click; the get*FromCamera methods do nothing while the matching
	 * file is null or missing.
	 */
	private File avatarFile, carFile;
	
	/**
	 * Public so the owner can see when the profile was last requested; it is set right after the
	 * request starts, not when its answer arrives.
	 */
	public long lastLoadedTime = 0;
	
	public SettingProfileView(Context context, View contentView) {
		super(context);
		
		mContext = context;
		mContentView = contentView;
		
		initProfileView();
		// Views must be found before the request, because its success callback writes into them.
		loadDriverProfile();
		lastLoadedTime = System.currentTimeMillis();
	}
	
	/**
	 * Shows a blocking progress dialog, then requests the profile for the current user's email;
	 * both callbacks close the dialog, and only success fills the screen. The callback reads the
	 * profile from MemorySharedData rather than from the response string.
	 */
	private void loadDriverProfile() {
		((SettingActivity) mContext).showNetQueryProgressDialog(mContext.getString(R.string.msg_wait), mContext.getString(R.string.msg_connect_service));
		
		new GetUserProfileModel(null, new GetUserProfileModel.GetUserProfileDataListener() {
			
			@Override
			public void onGetUserProfileOk(String response) {
				profileJsonObject = MemorySharedData.getInstance().getUserProfileJson();
				
				initProfileData();
				
				((SettingActivity) mContext).dismissProgressDialog();
			}
			
			@Override
			public void onGetUserProfileFail() {
				((SettingActivity) mContext).dismissProgressDialog();
				Util.showToast(mContext, R.string.msg_operation_fail);
			}
		}).doGetUserProfile(TaxisharkUser.getInstance().getUserEmail(), false);
	}
	
	private void initProfileView() {	
		// The title row is made clickable so a tap returns to the filter view through the shared
		// listener.
		RelativeLayout rlBackToExplanation = (RelativeLayout) mContentView.findViewById(R.id.rl_avatar_title);
		rlBackToExplanation.setClickable(true);
		rlBackToExplanation.setFocusable(true);
		rlBackToExplanation.setOnClickListener(onClickListener);
		
		txtTextProfile = (TextView) mContentView.findViewById(R.id.txt_driver_profile);
		
		btnToEditTextProfile = (Button) mContentView.findViewById(R.id.btn_edit_text);
		btnToEditTextProfile.setOnClickListener(onClickListener);
		
		btnAddAvatar = (Button) mContentView.findViewById(R.id.btn_add_avatar);
		btnAddCar = (Button) mContentView.findViewById(R.id.btn_add_car);
		btnAddAvatar.setOnClickListener(onClickListener);
		btnAddCar.setOnClickListener(onClickListener);
		
		imgAvatar = (ImageView) mContentView.findViewById(R.id.img_avatar); // dynamically set if is visible
		imgCar = (ImageView) mContentView.findViewById(R.id.img_car);// dynamically set if is visible
		// The images share the listener, so a tap opens the picture full screen.
		imgAvatar.setClickable(true);
		imgAvatar.setFocusable(true);
		imgAvatar.setOnClickListener(onClickListener);
		imgCar.setClickable(true);
		imgCar.setFocusable(true);
		imgCar.setOnClickListener(onClickListener);
		
		prgAvatar = (ProgressBar) mContentView.findViewById(R.id.prgbar_avatar);
		prgCar = (ProgressBar) mContentView.findViewById(R.id.prgbar_car);
		// Spinners start hidden; initProfileData shows one only for a picture that has a URL.
		prgAvatar.setVisibility(View.GONE);
		prgCar.setVisibility(View.GONE);
		
		// The result of mkdirs is not checked; if the folder cannot be made, createNewFile in the
		// click handler throws and the invalid-photo toast is shown.
		File savePath = new File(saveDir);
		if(!savePath.exists()) {
			savePath.mkdirs();
		}
	}
	
	/**
	 * Fills the text profile, leaving it empty if formatting throws, then reads the two picture
	 * URLs only when the profile has at least one key.
	 */
	private void initProfileData() {
		String profileText = "";
		try {
			profileText = ((SettingActivity) mContext).getDriverProfileString(MemorySharedData.getInstance().getUserProfileJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		txtTextProfile.setText(profileText);
		txtTextProfile.setMovementMethod(new ScrollingMovementMethod());
		
		// An empty profile object skips the whole picture section, so both image views keep their
		// layout state.
		if(profileJsonObject.length() > 0) {
			try
			{
				// A JSON null maps to "", so the checks below treat it as no picture.
				avatarUrl = profileJsonObject.isNull("MainPicture") ? "" : profileJsonObject.getString("MainPicture");
				carUrl = profileJsonObject.isNull("ExtraPicture") ? "" : profileJsonObject.getString("ExtraPicture");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			finally {
				if(!avatarUrl.isEmpty()) 
				{
					prgAvatar.setVisibility(View.VISIBLE);
					prgAvatar.setActivated(true);
					// The add button is disabled while the load runs so no camera request starts
					// meanwhile; onImageFinishedLoad then hides it.
					btnAddAvatar.setClickable(false);
					
					// Each picture gets its own loader with this view as listener, so completion
					// reaches onImageFinishedLoad with the URL passed here.
					AsynImageLoader imgLoader = new AsynImageLoader();
					imgLoader.setOnImageFinishedLoadListener(this);
					imgLoader.showImageAsyn(imgAvatar, avatarUrl, 0);
				} 
				else 
				{
					setAvatarGone();
				}
				
				if(!carUrl.isEmpty()) 
				{
					prgCar.setVisibility(View.VISIBLE);
					prgCar.setActivated(true);
					btnAddCar.setClickable(false);
					
					AsynImageLoader imgLoader = new AsynImageLoader();
					imgLoader.setOnImageFinishedLoadListener(this);
					imgLoader.showImageAsyn(imgCar, carUrl, 0);
				} 
				else 
				{
					setCarGone();
				}
			}
		}
	}
	
	/**
	 * Shows the loaded or uploaded image and hides its add button; INVISIBLE keeps the button's
	 * space in the layout.
	 */
	private void setAvatarVisible() 
	{
		imgAvatar.setVisibility(View.VISIBLE);
		btnAddAvatar.setVisibility(View.INVISIBLE);
		btnAddAvatar.setClickable(false);
	}
	
	/**
	 * Returns to the no-picture state: the image and spinner leave the layout, and the add button
	 * is shown and enabled.
	 */
	private void setAvatarGone() 
	{
		imgAvatar.setVisibility(View.GONE);
		prgAvatar.setVisibility(View.GONE);
		btnAddAvatar.setVisibility(View.VISIBLE);
		btnAddAvatar.setClickable(true);
	}
	
	private void setCarVisible() 
	{
		imgCar.setVisibility(View.VISIBLE);
		btnAddCar.setVisibility(View.INVISIBLE);
		btnAddCar.setClickable(false);
	}
	
	private void setCarGone() 
	{
		imgCar.setVisibility(View.GONE);
		prgCar.setVisibility(View.GONE);
		btnAddCar.setVisibility(View.VISIBLE);
		btnAddCar.setClickable(true);
	}
	
	/**
	 * One listener serves every clickable view and dispatches by id.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId())
			{
				case R.id.rl_avatar_title:
					
					((SettingActivity) mContext).setDriverActionFilterView();
					
					break;
				
				case R.id.btn_add_avatar:{
					// Frees the previous decoded bitmap before a new shot replaces it.
					destoryImage(avatarPhoto);
					
					// The camera writes to external storage, so when it is not mounted only a
					// toast is shown.
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						// Deleting and then creating gives the camera an empty file at a fixed
						// per-user name, email plus "_avatar.jpg", the same suffix saveDriverImage
						// uses for the server path.
						avatarFile = new File(saveDir, TaxisharkUser.getInstance().getUserEmail() + "_avatar.jpg");
						avatarFile.delete();
						
						if(!avatarFile.exists()) {
							try {
								avatarFile.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
								
								Util.showToast(mContext, R.string.txt_invalid_photo);
								// Leaves the switch at once, so the camera is not opened.
								break;
							}
						}	
						TaxisharkPageSwitchUtil.gotoCameraActivity(mContext, ConstantUtil.AVATAR_CODE, avatarFile);
						
					} else {
						Util.showToast(mContext, R.string.txt_invalid_sdcard);
					}
					
					break;
				}
				
				case R.id.img_avatar:
					
					// Opens whatever avatarUrl holds, which is "" if no picture was loaded.
					TaxisharkPageSwitchUtil.gotoFullScreenImageActivity(mContext, avatarUrl, true);
					
					break;
				
				case R.id.btn_add_car:{
					destoryImage(carPhoto);
					
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						carFile = new File(saveDir, TaxisharkUser.getInstance().getUserEmail() + "_car.jpg");
						carFile.delete();
						
						if(!carFile.exists()) {
							try {
								carFile.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
								
								Util.showToast(mContext, R.string.txt_invalid_photo);
								break;
							}
						}	
						
						TaxisharkPageSwitchUtil.gotoCameraActivity(mContext, ConstantUtil.CAR_CODE, carFile);
						
					} else {
						Util.showToast(mContext, R.string.txt_invalid_sdcard);
					}	
					
					break;
				}
				
				case R.id.img_car:
					
					TaxisharkPageSwitchUtil.gotoFullScreenImageActivity(mContext, carUrl, false);
					
					break;
					
				case R.id.btn_edit_text:
					
					((SettingActivity) mContext).setDriverTextProfileView();
					
					break;
					
				default:
					break;
			}
			
		}
	};
	
	/**
	 * Decodes in two passes: the first reads only the dimensions, the second decodes with a sample
	 * size that keeps about 250,000 pixels. The downsampled bitmap is written back over the camera
	 * file as JPEG and that file is uploaded. Success is accepted only if the response contains
	 * the user's email; the image is then shown and its path stored, and otherwise the dialog is
	 * simply closed.
	 */
	public void getAvatarPhotoFromCamera() {
		if(avatarFile != null && avatarFile.exists()) {
			
	        BitmapFactory.Options option = new BitmapFactory.Options();
	        option.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(avatarFile.getPath(), option);
	        
	        // Example: a 2000x1500 shot gives sqrt(3,000,000 / 250,000) = 3.46, ceiling 4, already
	        // a power of two, so it decodes at 500x375.
	        int sampleSize = computeSampleSize(option, -1, 500 * 500);
	        option.inSampleSize = sampleSize;
	        option.inJustDecodeBounds = false;
	        
	        avatarPhoto = BitmapFactory.decodeFile(avatarFile.getPath(), option);
	        
	        saveBitmap2File(avatarPhoto, avatarFile.getPath());
	        
	        ((SettingActivity) mContext).showNetQueryProgressDialog(mContext.getString(R.string.msg_wait), mContext.getString(R.string.msg_connect_service));
	        
	        new UploadFileModel(null, new UploadFileModel.UploadFileDataListener() {
				
				@Override
				public void onUploadFileOk(String response) {
					// The email check is the only success test; a response without it leaves the
					// image unchanged.
					if(response.contains(TaxisharkUser.getInstance().getUserEmail())) {
						imgAvatar.setImageBitmap(avatarPhoto);
						setAvatarVisible();
						
						// saveDriverImage closes the dialog in both of its callbacks, so the
						// dialog stays up until the path is stored.
						saveDriverImage(true);
					} else {
						((SettingActivity) mContext).dismissProgressDialog();
					}
				}
				
				@Override
				public void onUploadFileFail() {
					((SettingActivity) mContext).dismissProgressDialog();
				}
			}).doUploadFile(avatarFile, true, false);
		}
	}
	
	/**
	 * Same flow as the avatar version, using carFile, carPhoto and the ExtraPicture key.
	 */
	public void getCarPhotoFromCamera() {
		if(carFile != null && carFile.exists()) {
			
	        BitmapFactory.Options option = new BitmapFactory.Options();
	        option.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(carFile.getPath(), option);
	        
	        int sampleSize = computeSampleSize(option, -1, 500 * 500);
	        option.inSampleSize = sampleSize;
	        option.inJustDecodeBounds = false;
	        
	        carPhoto = BitmapFactory.decodeFile(carFile.getPath(), option);
	        
	        saveBitmap2File(carPhoto, carFile.getPath());
	        
	        ((SettingActivity) mContext).showNetQueryProgressDialog(mContext.getString(R.string.msg_wait), mContext.getString(R.string.msg_connect_service));
	        
	        new UploadFileModel(null, new UploadFileModel.UploadFileDataListener() {
			  
	        	@Override
	        	public void onUploadFileOk(String response) {
	        		if(response.contains(TaxisharkUser.getInstance().getUserEmail())) {
	        			imgCar.setImageBitmap(carPhoto);
	        			setCarVisible();
	        			
	        			saveDriverImage(false);
	        		} else {
	        			((SettingActivity) mContext).dismissProgressDialog();
	        		}
				}
				
	        	@Override
				public void onUploadFileFail() {
	        		((SettingActivity) mContext).dismissProgressDialog();
				}
			}).doUploadFile(carFile, true, false);
		}
	}
	
	/**
	 * Builds the public image path from the user's email and the same suffix as the local file,
	 * asks the server to store it under MainPicture or ExtraPicture, and on success also writes it
	 * into the shared profile JSON and the matching URL field, so the full-screen viewer opens the
	 * new picture.
	 */
	private void saveDriverImage(boolean isAvatar){
		
		final String keyName = isAvatar ? "MainPicture" : "ExtraPicture";
		String fileName = isAvatar ? "_avatar.jpg" : "_car.jpg";
		// public address of the uploaded image on the server
		final String imgPath = "http://www.rideapp.example/upimages/" + TaxisharkUser.getInstance().getUserEmail() + fileName;
		// Final copy so the anonymous listener can read the flag.
		final boolean isAvatarIn = isAvatar;
		new SaveDriverImageModel(null,new SaveDriverImageModel.SaveDriverImageDataListener() {
			
			@Override
			public void onSaveDriverImageOk(String response) {
				((SettingActivity) mContext).dismissProgressDialog();
				try {
					MemorySharedData.getInstance().getUserProfileJson().put(keyName, imgPath);
					
					if(isAvatarIn) {
						avatarUrl = imgPath;
					} else {
						carUrl = imgPath;
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onSaveDriverImageFail() {
				((SettingActivity) mContext).dismissProgressDialog();
			}
		}).doSaveDriverImage(imgPath, TaxisharkUser.getInstance().getUserEmail(), isAvatar, false);
		
	}
	
	/**
	 * Recycling frees the bitmap's pixels; null is ignored, as on the first click.
	 */
	private void destoryImage(Bitmap photo) {
		if(photo != null) {
			photo.recycle();
		}
	}
	
	/**
	 * Routes a finished load to the avatar or car widgets by comparing the URL with the current
	 * fields; a URL matching neither is ignored.
	 */
	@Override
	public void onImageFinishedLoad(String url) {
		if(url == avatarUrl) {
			prgAvatar.setActivated(false);
			prgAvatar.setVisibility(View.GONE);
			setAvatarVisible();
		} else if(url == carUrl)  {
			prgCar.setVisibility(View.GONE);
			prgCar.setActivated(false);
			setCarVisible();
		}
	}
	
	/**
	 * Turns the initial estimate into a decoder sample size. Up to 8 it rounds up to a power of
	 * two (3 becomes 4, 5 becomes 8); above 8 it rounds up to a multiple of 8 (9 becomes 16, 17
	 * becomes 24).
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1; // roundedSize *= 2
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }
	
	/**
	 * lowerBound is the smallest factor that keeps width times height within maxNumOfPixels, and
	 * upperBound is the largest that keeps both sides at least minSideLength. A value of -1 turns
	 * either limit off, with 512 as the cap. When the two conflict, the pixel limit wins.
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
       double w = options.outWidth;
       double h = options.outHeight;

       int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
       int upperBound = (minSideLength == -1) ? 512 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

       if (upperBound < lowerBound) {
           return lowerBound; // return the larger one when there is no overlapping zone.
       }

       if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
           return 1;
       } else if (minSideLength == -1) {
           return lowerBound;
       } else {
           return upperBound;
       }
    }
	
	/**
	 * Writes bmp as JPEG at quality 100 over path, replacing the file's contents, and returns the
	 * result of compress.
	 */
	private boolean saveBitmap2File(Bitmap bmp, String path) {
	    Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
	    int quality = 100;
	    OutputStream stream = null;
	    try {
	        stream = new FileOutputStream(path);
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    }
	    boolean saved = bmp.compress(format, quality, stream);
	    try {
	        stream.close();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return saved;
	}
	
}
