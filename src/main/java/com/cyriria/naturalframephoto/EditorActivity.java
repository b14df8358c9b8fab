package com.cyriria.naturalframephoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.cyriria.common.graphics.ImageFilters;
import com.cyriria.common.graphics.RepeatTouchListener;
import com.cyriria.utils.AppUtils;
import com.cyriria.utils.ImageUtils;
import com.cyriria.model.ImageMenuItem;
import com.cyriria.naturalframephoto.gallery.IconTextAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Editor screen that puts the user's photo (selectedImage) under a frame overlay (frameImage). The
 * photo can be dragged and pinch-zoomed through imageMatrix and tinted through color matrices.
 * Request codes used here: 1 for camera capture and the effect screen, 2 for the gallery pick, 3
 * for the frame picker, 4 for crop.
 */
public class EditorActivity extends Activity implements View.OnTouchListener  {

  /**
   * imageBitmap is the photo currently shown; originalBitmap keeps the plain decode so resetImage
   * can return to it. Filters one to four replace imageBitmap but never touch originalBitmap.
   */
  Bitmap imageBitmap = null;
  Bitmap frameBitmap = null;
  private Bitmap originalBitmap = null;
  ImageView selectedImage;
  private ImageButton selectImageBtn;
  private ImageButton selectFrameBtn;
  private ImageButton leftRotateBtn;
  private ImageButton rightRotateBtn;
  private ImageButton addMoreImageBtn;
  private ImageButton effectBtn;
  private ImageButton saveBtn;
  private ImageButton effectOkBtn;
  ImageView frameImage;
  AlertDialog imageSourceDialog;
  Uri imageUri;
  private BitmapFactory.Options decodeOptions;
  int screenWidth;
  int screenHeight;
  LinearLayout effectLayout;
  private SeekBar seekBar;

  /**
   * The view filter is always concat(colorMatrixTemp, colorMatrix). Under setConcat the preset and
   * the adjustments kept with OK in colorMatrix act on a pixel first, then the open slider's
   * adjustments in colorMatrixTemp. Every place that rebuilds colorFilter must keep this order.
   */
  ColorFilter colorFilter;
  ColorMatrix colorMatrix ;
  ColorMatrix colorMatrixTemp;

  boolean ready;

  private final int modeNone=0;
  private final int modeDrag=1;
  private final int modeZoom=2;

  private int touchMode=modeNone;
  private PointF startPoint=new PointF();
  private PointF midPoint=new PointF();
  private float oldDist=1f;

  Matrix imageMatrix = new Matrix();
  private Matrix savedMatrix= new Matrix();

  /**
   * Distance between the first two pointers, for example 50 for points (0,0) and (30,40). It needs
   * at least two pointers down.
   */
  private float spacing(MotionEvent event){
    float x=event.getX(0) - event.getX(1);
    float y=event.getY(0) - event.getY(1);
    return FloatMath.sqrt(x*x + y*y);
  }
  /**
   * Pivot for pinch zoom; points (100,200) and (300,400) give (200,300).
   */
  private void calcMidPoint(PointF point, MotionEvent event){
    float x=event.getX(0) + event.getX(1);
    float y=event.getY(0) + event.getY(1);
    point.set(x/2, y/2);
  }
  ProgressDialog progressDialog = null;

  /**
   * Values 4 to 7 match the slider cases in runEffect and name the value that a slider move sets.
   * With 0, a move sets none.
   */
  char editMode = 0;
  int hue = 0; // -180 to 180
  int brightness = 0; // -100 to 100
  int saturation = 0; // -100 to 100
  int contrast = 0; // -100 to 100

  /**
   * Any message shows a progress dialog on this activity.
   */
  Handler handler = new Handler() {
    public void handleMessage(Message msg) {
      progressDialog = ProgressDialog.show(EditorActivity.this, "", "Please wait...");
    }
  };
  
  /**
   * Applies the effect or opens the adjustment slider for the given action.
   * @param iAction index of the selected effect
   */
  private void runEffect(final int iAction) {
    // Determine which effect to apply.

    System.gc();
    // iAction 0 resets everything. Cases 1-3 and 8-11 apply at once and hide the slider, 4-7 open
    // the slider, and any other index does nothing.
    switch(iAction) {
      case 0: // Reset
        resetImage();
        break;
      case 1: // Grayscale
        applyGrayscale();
        break;
      case 2: // Sepia
        applySepia();
        break;

      case 3: // color matrix effect
        applyFilterEffect();
        break;

      case 4: // adj_hue
        showHueSlider();
        break;
      case 5: // adj_brightness
        showBrightnessSlider();
        break;
      case 6: // adj_contrast
        showContrastSlider();
        break;
      case 7: // adj_saturation
        showSaturationSlider();
        break;

      case 8://filter one
        applyFilterOne();
        break;

      case 9://filter two
        applyFilterTwo();
        break;

      case 10://filter three
        applyFilterThree();
        break;

      case 11://filter four
        applyFilterFour();
        break;
    }
  }

  /**
   * Clears only the stored slider numbers, so the next slider opens at the middle; the matrices
   * are left as they are.
   */
  private void resetTransform() {
    editMode =0;
    hue = 0;
    brightness = 0;
    saturation =0;
    contrast = 0;
  }

  /**
   * Drops every effect, including the pixel filters 8-11, because originalBitmap never holds their
   * output. Both matrices go back to identity.
   */
  private void resetImage() {
    selectedImage.setColorFilter(null);
    imageBitmap=originalBitmap;
    selectedImage.setImageBitmap(imageBitmap);
    effectLayout.setVisibility(View.GONE);
    
    colorFilter=null;
    colorMatrix =new  ColorMatrix();
    colorMatrixTemp =new  ColorMatrix();
    resetTransform();
  }

  /**
   * Replaces colorMatrix, the earlier preset with any adjustments kept by OK, instead of stacking
   * on it; the open slider's adjustments are still applied on top.
   */
  private void applyGrayscale() {
    colorMatrix =new  ColorMatrix();
    colorMatrix.setSaturation(0); // 0 will make it black and white, 1 - normal, >1 hyper saturation

    ColorMatrix old_new =new  ColorMatrix();
    old_new.setConcat(colorMatrixTemp,colorMatrix);

    colorFilter = new ColorMatrixColorFilter(old_new);
    selectedImage.setColorFilter(colorFilter);
    effectLayout.setVisibility(View.GONE);
  }

  private void applySepia() {
    colorMatrix =new  ColorMatrix();
    colorMatrix.setSaturation(0); // 0 will make it black and white, 1 - normal, >1 hyper saturation

    ColorMatrix tint =new  ColorMatrix();
    // Tints the gray result: a gray pixel of 200 becomes (200, 190, 164).
    tint.setScale(1, 0.95f, 0.82f, 1);
    // The gray step acts first, then the tint.
    colorMatrix.setConcat(tint, colorMatrix);

    ColorMatrix old_new =new  ColorMatrix();
    old_new.setConcat(colorMatrixTemp,colorMatrix);

    colorFilter = new ColorMatrixColorFilter(old_new);
    selectedImage.setColorFilter(colorFilter);
    effectLayout.setVisibility(View.GONE);
  }

  private void applyFilterEffect() {

    colorMatrix = new ColorMatrix();
    ImageFilters.applyColorEffect(colorMatrix);

    ColorMatrix old_new =new  ColorMatrix();
    old_new.setConcat(colorMatrixTemp,colorMatrix);

    colorFilter = new ColorMatrixColorFilter(old_new);
    selectedImage.setColorFilter(colorFilter);
    effectLayout.setVisibility(View.GONE);
  }

  /**
   * Filters one to four rewrite the pixels of imageBitmap, so repeating one stacks it and only
   * reset (case 0) undoes it. The color-matrix preset still acts on top through the view filter.
   */
  private void applyFilterOne() {
    imageBitmap = ImageFilters.applyFilterOne(imageBitmap);
    selectedImage.setImageBitmap(imageBitmap);
    effectLayout.setVisibility(View.GONE);
  }

  private void applyFilterTwo() {
    imageBitmap  = ImageFilters.applyFilterTwo(imageBitmap);
    selectedImage.setImageBitmap(imageBitmap);
    effectLayout.setVisibility(View.GONE);
  }

  private void applyFilterThree() {
    // Strength passed is 30 * 2.4 = 72.
    imageBitmap  = ImageFilters.applyFilterThree(imageBitmap,30 * 2.4f);
    selectedImage.setImageBitmap(imageBitmap);
    effectLayout.setVisibility(View.GONE);
  }

  private void applyFilterFour() {
    imageBitmap  = ImageFilters.applyFilterFour(imageBitmap);
    selectedImage.setImageBitmap(imageBitmap);
    effectLayout.setVisibility(View.GONE);
  }

  /**
   * Progress is hue + 181 on a 0..361 bar. onProgressChanged takes 1 and then 180 back off, so 181
   * means hue 0 and 361 means 180.
   */
  private void showHueSlider() {
    editMode = 4;
    seekBar.setMax(361);
    seekBar.setProgress(hue + 180+1);
    effectLayout.setVisibility(View.VISIBLE);

  }

  /**
   * Progress is value + 101 on a 0..201 bar, so 101 means 0 and 201 means 100. Contrast and
   * saturation use the same mapping.
   */
  private void showBrightnessSlider() {
    editMode = 5;
    seekBar.setMax(201);
    seekBar.setProgress(brightness + 100+1);
    effectLayout.setVisibility(View.VISIBLE);

  }

  private void showContrastSlider() {
    editMode = 6;
    seekBar.setMax(201);
    seekBar.setProgress(contrast+100+1);
    effectLayout.setVisibility(View.VISIBLE);

  }

  private void showSaturationSlider() {
    editMode = 7;
    seekBar.setMax(201);
    seekBar.setProgress(saturation+100+1);
    effectLayout.setVisibility(View.VISIBLE);

  }

  /**
   * Passes each non-zero stored value to ImageFilters together with colorMatrixTemp. A zero value
   * leaves the matrix as it is.
   */
  final void applyAdjustments() {
		
    if (hue != 0) {
      ImageFilters.adjustHue(colorMatrixTemp,hue);	  
    }

    if (brightness != 0) {
      ImageFilters.adjustBrightness(colorMatrixTemp,brightness);	  
    }

    if (contrast != 0) {
      ImageFilters.adjustContrast(colorMatrixTemp,contrast);	  
    }

    if (saturation != 0) {
      ImageFilters.adjustSaturation(colorMatrixTemp,saturation);
    }
	  
  }

  /**
   * Item 0 starts the camera writing into the temp file (request 1); item 1 opens the gallery
   * (request 2). In both cases imageUri points at the temp file, and that is the path
   * onActivityResult decodes.
   */
  final AlertDialog createImageSourceDialog() {
    ArrayList<ImageMenuItem> menus = new ArrayList<ImageMenuItem>();
    menus.add(new ImageMenuItem(R.drawable.ic_camera_popup, "Take from camera"));
    menus.add(new ImageMenuItem(R.drawable.ic_gallery_popup, "Select from gallery"));

    IconTextAdapter adapter = new IconTextAdapter(this, R.layout.layout_popup, menus);

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Select Image");

    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface dialog, int item) {
        Intent intent;

        // Both sources go through the temp file.
        File tempFile = getTempFile();
        if (tempFile == null) {
          Toast.makeText(EditorActivity.this, "Can not make the temp file", Toast.LENGTH_SHORT).show();
          return;
        }

        if (item==0) {
          intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
          imageUri = Uri.fromFile(tempFile);
          intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
          startActivityForResult(intent, 1);
        } else {
          imageUri = Uri.fromFile(tempFile);
          intent = new Intent(Intent.ACTION_GET_CONTENT);
          intent.setType("image/*");

          startActivityForResult(intent, 2);
        }
      }
    });

    return builder.create();
  }

  /**
   * Decided from the release string prefix, so "4.4" and "10" both return true.
   */
  private boolean isNewerThanAndroid3() {
    if (Build.VERSION.RELEASE.startsWith("1.") || Build.VERSION.RELEASE.startsWith("2.") || Build.VERSION.RELEASE.startsWith("3."))
      return false;
    else
      return true;
  }

  /**
   * Sends the crop to the first activity that answers the crop action, with an explicit component.
   * Output goes to imageUri and the result comes back as request 4. A toast is shown when no such
   * activity exists.
   */
  private void startCrop() {
    Intent intent = new Intent("com.android.camera.action.CROP");
    intent.setType("image/*");

    PackageManager packageManager = getPackageManager();
    List list = packageManager.queryIntentActivities(intent, 0);
    int size = list.size();
    if (size == 0) {
      Toast.makeText(this, "Can not find image crop app", Toast.LENGTH_SHORT).show();
    } else {
      intent.setData(imageUri);
      intent.putExtra("output", imageUri);
      intent.putExtra("scale", true);
      intent.putExtra("return-data", true);

      Intent i = new Intent(intent);
      ResolveInfo res = (ResolveInfo) list.get(0);
      i.setComponent(new ComponentName(
          res.activityInfo.packageName, res.activityInfo.name));

      startActivityForResult(i, 4);
    }
  }


  /**
   * Returns null when external storage is not mounted or the temp file can not be made. The temp
   * folder is created first, so a camera or crop app can write there.
   */
  final File getTempFile() {
    File file = null;
    boolean isSDPresent = Environment.getExternalStorageState().equals(
        Environment.MEDIA_MOUNTED);
    if (isSDPresent) {
      file = new File(Environment.getExternalStorageDirectory() + "/"
              + "datas" + "/" + "cyriria_natural_frames" + "/" + "temp",
          "temp.jpg");
      try {
        file.getParentFile().mkdirs();
        file.createNewFile();
      } catch (IOException e) {
        file = null;
      }
    }
    return file;
  }
  /**
   * Set when the image button opens the frame picker. It is read in the request 3 branch and the
   * request 2/4 branch, and cleared on cancel or after the latter.
   */
  Boolean useTempFrame = false;
  /**
   * True while the help drawable is shown. Touch is ignored then, and that bitmap is never
   * recycled.
   */
  boolean isPlaceholder = true;

  /**
   * Target size is the screen width minus 72dp by the full screen height. For example, if dpToPx
   * gives 144 on a 720 px screen, the width is 576.
   */
  public Bitmap loadScaledBitmap(String uri) {
	  
	  int screenWidth = AppUtils.getScreenWidth(this);
	  int screenHeight = AppUtils.getScreenHeight(this);
	  
	  screenWidth = screenWidth - (int)AppUtils.dpToPx(this.getApplicationContext(), 72.0f);
	  
	  int width = View.MeasureSpec.getSize(screenWidth);
	  int height = View.MeasureSpec.getSize(screenHeight);
	  
	  return ImageUtils.decodeSampledBitmap(uri, width, height);
	  
  }
	
  /**
   * Canvas is the frame width by the full screen height. The photo is drawn first with its own
   * matrix and color filter, then the frame at the origin on top of it. Swapping the two draws
   * would hide the frame.
   */
  public void saveComposite() {
    Bitmap mutableBitmap = Bitmap.createBitmap(frameBitmap.getWidth(), screenHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(mutableBitmap);

    if (imageBitmap != null) {
      Paint paint = new Paint();
      paint.setFilterBitmap(true);
      paint.setColorFilter(colorFilter);
      canvas.drawBitmap(imageBitmap, imageMatrix, paint);
    }



    Paint paint = new Paint();
    paint.setFilterBitmap(true);
    canvas.drawBitmap(frameBitmap, new Matrix(), paint);

    ImageUtils.saveTempPng(mutableBitmap);
  }

  /**
   * Copies the image that a gallery app picked into the temp file that imageUri names.
   */
  private void copyPickedImage(Uri picked) {
    try {
      InputStream in = getContentResolver().openInputStream(picked);
      FileOutputStream out = new FileOutputStream(imageUri.getPath());
      byte[] buffer = new byte[8192];
      int count;
      while ((count = in.read(buffer)) != -1) {
        out.write(buffer, 0, count);
      }
      out.close();
      in.close();
    } catch (IOException e) {
      Log.e("GALLERY PICK", e.getMessage(), e);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    boolean fromGallery = false;
      // FrameActivity answers with result code 3, which passes this check.
      if (resultCode == RESULT_CANCELED) {
        useTempFrame = false;
        return;
      }

      // EffectActivity answers request 1 with its own result code and the chosen effect's index.
      if (requestCode == 1 && resultCode == EffectActivity.RESULT_EFFECT) {
        runEffect(data.getIntExtra("EFFECT", -1));
        return;
      }

      // On 4.x and newer a camera shot goes through crop first and returns here as request 4.
      // Older releases decode the temp file directly.
      if (requestCode == 1 && resultCode == RESULT_OK && imageUri != null) {
        if (isNewerThanAndroid3()) {
          startCrop();
          return;
        } else fromGallery = true;
      }

      if (requestCode == 2 || requestCode == 4 || fromGallery) {

        String tempImagePath = Environment.getExternalStorageDirectory()
                + "/" + "datas" + "/" + "cyriria_natural_frames" + "/" + "temp"
                + "/temp.jpg";
        File tempImageFile = new File(tempImagePath);
        if (tempImageFile != null) {

          try {
            if (imageUri != null && resultCode==RESULT_OK) {
              // A gallery app answers with the picked image's Uri; it is copied into imageUri.
              if (requestCode == 2) copyPickedImage(data.getData());

              // resetImage runs before the new decode so old filters and slider values do not
              // carry over. The new matrix starts the photo unpanned and unturned, also after the
              // help image was turned.
              if (imageBitmap != null && !isPlaceholder) {
                resetImage();
                imageBitmap.recycle();
                System.gc();
              }
              imageMatrix = new  Matrix();
              // originalBitmap points at the same decode, so a reset returns to this photo.
              imageBitmap = loadScaledBitmap(imageUri.getPath());
              originalBitmap = imageBitmap;
              selectedImage.setImageBitmap(imageBitmap);
              selectedImage.setImageMatrix(imageMatrix);
              isPlaceholder = false;
            }
          } catch (OutOfMemoryError e) {
            Log.e("OUT OF MEMORY", e.getMessage(), e);
          }
        }


        // The temp frame is scaled to the same target size as loaded photos.
        if (useTempFrame) {
          if (frameBitmap != null) frameBitmap.recycle();
          
          int screenWidth = AppUtils.getScreenWidth(this);
    	  int screenHeight = AppUtils.getScreenHeight(this);
    	  screenWidth = screenWidth - (int)AppUtils.dpToPx(this.getApplicationContext(), 72.0f);
    	  int width = View.MeasureSpec.getSize(screenWidth);
    	  int height = View.MeasureSpec.getSize(screenHeight);
              
          Bitmap b = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
          + "datas" + "/" + "cyriria_natural_frames" + "/" + "temp"
          + "/temp.png", decodeOptions);
          
          frameBitmap  = Bitmap.createScaledBitmap(b, width, height, true);
          frameImage.setImageBitmap(frameBitmap);
        }
        useTempFrame = false;
      }

      // FrameActivity returns the frame file in the "URI" extra and leaves its static progress
      // dialog open; it is dismissed here.
      if (requestCode == 3) {
      //hide progress dialog.
        if (FrameActivity.progressDialog != null)
          FrameActivity.progressDialog.dismiss();

        if (data != null) {

          try {
            Uri uri = data.getParcelableExtra("URI");
            Bitmap b = null;

            if (uri != null) {
            	
            	int screenWidth = AppUtils.getScreenWidth(this);
          	  	int screenHeight = AppUtils.getScreenHeight(this);
          	  	screenWidth = screenWidth - (int)AppUtils.dpToPx(this.getApplicationContext(), 72.0f);
          	  	int width = View.MeasureSpec.getSize(screenWidth);
          	  	int height = View.MeasureSpec.getSize(screenHeight);
            	
              if (uri != null) {
                if (frameBitmap!=null) {
                  frameBitmap.recycle();
                  System.gc();
                }
                b = BitmapFactory.decodeFile(uri.getPath(), decodeOptions);
                frameBitmap = Bitmap.createScaledBitmap(b, width, height, true);
                frameImage.setImageBitmap(frameBitmap);

                // Picking a frame while the help image is shown removes that image, leaving only
                // the frame.
                if (isPlaceholder) {
                  isPlaceholder = false;
                  imageBitmap = null;
                  selectedImage.setImageBitmap(imageBitmap);
                }
              }

            }
          } catch (OutOfMemoryError e) {
            Log.e("OUT OF MEMORY", e.getMessage(), e);
          }
        }

        // From the photo button: the frame, over any photo, becomes temp.png, the frame that the
        // photo chosen next goes under.
        if (useTempFrame) {
          saveComposite();
          imageSourceDialog = createImageSourceDialog();
          imageSourceDialog.show();
        }
      }


    }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.photo_editor_activity);
    
    // RUN_TIME counts onCreate calls, so every configuration change also adds one.
    SharedPreferences preference = getSharedPreferences("CYRIRIA_NATURAL_FRAME_PHOTO", MODE_PRIVATE);
	int runTime = preference.getInt("RUN_TIME" , 0);
	runTime += 1;
	SharedPreferences.Editor editor = preference.edit();
	editor.putInt("RUN_TIME" , runTime).commit();

    //get window parameters
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);

    // screenHeight becomes the height of the saved composite.
    screenHeight = metrics.heightPixels;
    screenWidth = metrics.widthPixels;

    //reference ui parameters
    selectedImage =(ImageView) findViewById(R.id.selectedImage);
    frameImage =(ImageView) findViewById(R.id.frameImage);
    selectImageBtn = (ImageButton) findViewById(R.id.selectImageBtn);
    selectFrameBtn = (ImageButton) findViewById(R.id.selectFrameBtn);

    leftRotateBtn = (ImageButton) findViewById(R.id.leftRotateBtn);
    rightRotateBtn = (ImageButton) findViewById(R.id.rightRotateBtn);

    addMoreImageBtn = (ImageButton) findViewById(R.id.addMoreImageBtn);
    effectBtn = (ImageButton) findViewById(R.id.effectBtn);
    saveBtn = (ImageButton)findViewById(R.id.saveBtn);
    effectOkBtn = (ImageButton) findViewById(R.id.effectOkBtn);


    // the ImageView gets the touch capability using a OnTouchListener
    selectedImage.setOnTouchListener(this);

    // The Bitmap options
    decodeOptions = new BitmapFactory.Options();
    // These options are shared by every decode in this class. ARGB_8888 keeps the alpha of frame
    // overlays.
    decodeOptions.inDither = true;
    decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
    decodeOptions.inPurgeable = true;

    // Referencing the effect bar layout.
    effectLayout = (LinearLayout)findViewById(R.id.effectLayout);

    // Move flag to true : we're now ready to display content.
    ready=true;

    // display seekBar to customize effects.
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    seekBar.setMax(201);
    seekBar.setProgress(0);
    effectLayout.setVisibility(View.GONE);

    colorFilter = new ColorFilter();
    colorMatrix =new  ColorMatrix();
    colorMatrixTemp =new  ColorMatrix();

    // The color filter is rebuilt from the two saved matrices in the same concat order used
    // elsewhere. The key "brigtness" must stay spelled the same as in onSaveInstanceState.
    if (savedInstanceState != null) {
      imageBitmap = restoreBitmap(savedInstanceState, "image");
      originalBitmap=restoreBitmap(savedInstanceState, "imageBK");
      frameBitmap = restoreBitmap(savedInstanceState, "frame");

      if (imageBitmap != null) {
        selectedImage.setImageBitmap(imageBitmap);

        float[] values = savedInstanceState.getFloatArray("matrix");
        imageMatrix = new  Matrix();
        imageMatrix.setValues(values);

        values = savedInstanceState.getFloatArray("colorMatrix");
        colorMatrix =new  ColorMatrix();
        colorMatrix.set(values);

        values = savedInstanceState.getFloatArray("colorMatrixTemp");
        colorMatrixTemp =new  ColorMatrix();
        colorMatrixTemp.set(values);

        ColorMatrix old_new =new  ColorMatrix();
        old_new.setConcat(colorMatrixTemp, colorMatrix);
        colorFilter = new ColorMatrixColorFilter(old_new);

        selectedImage.setColorFilter(colorFilter);
        selectedImage.setImageMatrix(imageMatrix);

        hue = savedInstanceState.getInt("hue");
        contrast = savedInstanceState.getInt("contrast");
        brightness = savedInstanceState.getInt("brigtness");
        saturation = savedInstanceState.getInt("saturation");
      }

      if (frameBitmap != null)
        frameImage.setImageBitmap(frameBitmap);

      // The help image stays the placeholder, so touch and recycling apply to a real photo alone.
      isPlaceholder = savedInstanceState.getBoolean("placeholder");
    } else {
      if (imageBitmap == null) {
    	
    	int screenWidth = AppUtils.getScreenWidth(this);
  	  	int screenHeight = AppUtils.getScreenHeight(this);
  	  	// The help placeholder uses a 170dp margin, while photos and frames use 72dp.
  	  	screenWidth = screenWidth - (int)AppUtils.dpToPx(this.getApplicationContext(), 170.0f);
	  	int width = View.MeasureSpec.getSize(screenWidth);
	  	int height = View.MeasureSpec.getSize(screenHeight);
		  
        imageBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
            R.drawable.help, decodeOptions), width, height, true);
        selectedImage.setImageBitmap(imageBitmap);
      }
      isPlaceholder = true;
    }

    selectImageBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
    	  useTempFrame = true;
    	  Intent intent = new Intent(EditorActivity.this,FrameActivity.class);
      	  startActivityForResult(intent, 3);
      }
    });

    selectFrameBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent intent = new Intent(EditorActivity.this,FrameActivity.class);
    	startActivityForResult(intent, 3);
      }
    });



    // Each firing turns the image a further -10 degrees about its centre in imageMatrix, the
    // matrix that drag and zoom set, so the bitmap keeps its pixels and size and saveComposite
    // draws the turn as shown.
    View.OnTouchListener repeatListener = new RepeatTouchListener(400, 100, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Acts only while the button is still pressed, and only when there is an image to turn.
        if(view.isPressed() && imageBitmap != null) {

          // rotate the selected image to the left.
          float rotationAngle = -10;
          ImageView imageView = (ImageView) findViewById(R.id.selectedImage);
          imageView.setDrawingCacheEnabled(true);
          imageView.buildDrawingCache(true);
          float[] center = {imageBitmap.getWidth() / 2f, imageBitmap.getHeight() / 2f};
          imageMatrix.mapPoints(center);

          imageMatrix.postRotate(rotationAngle, center[0], center[1]);
          imageView.setImageMatrix(imageMatrix);
        }
      }
    });

    leftRotateBtn.setOnTouchListener(repeatListener);

    View.OnTouchListener repeatListenerRightRotate = new RepeatTouchListener(400, 100, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if(view.isPressed() && imageBitmap != null) {

          // rotate the selected image to the right.
          float rotationAngle = 10;
          ImageView imageView = (ImageView) findViewById(R.id.selectedImage);
          imageView.setDrawingCacheEnabled(true);
          imageView.buildDrawingCache(true);
          float[] center = {imageBitmap.getWidth() / 2f, imageBitmap.getHeight() / 2f};
          imageMatrix.mapPoints(center);

          imageMatrix.postRotate(rotationAngle, center[0], center[1]);
          imageView.setImageMatrix(imageMatrix);
        }
      }
    });

    rightRotateBtn.setOnTouchListener(repeatListenerRightRotate);

    addMoreImageBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
    	selectedImage.buildDrawingCache();
    	Bitmap bitmap = selectedImage.getDrawingCache();
        Intent intentback = new Intent();
        intentback.putExtra("BITMAP_IMAGE",bitmap);
      	// Result code 10 with the view's drawing cache in "BITMAP_IMAGE".
      	setResult(10, intentback);
      	
        finish();
      }
    });


    effectBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(EditorActivity.this, EffectActivity.class);
        startActivityForResult(intent, 1);
      }
    });

    saveBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
    	Intent intent = new Intent(EditorActivity.this,SaveFrameActivity.class);
    	saveComposite();
    	startActivity(intent);
      }
    });

    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only a user's move counts; the show*Slider calls to setMax and setProgress change nothing.
        if (!fromUser) return;
        // Undoes the +1 offset from the show*Slider methods.
        int seekProgress = progress - 1;
        switch (editMode) {
          case 4:
            hue = seekProgress - 180;
            break;
          case 5:
            brightness = seekProgress - 100;
            break;
          case 6:
            contrast = seekProgress - 100;
            break;
          case 7:
            saturation = seekProgress - 100;
            break;
        }
        // colorMatrixTemp is built anew from the stored values, over the kept picture in
        // colorMatrix, so a drag shows only the position it ends at.
        colorMatrixTemp =new  ColorMatrix();
        applyAdjustments();
        ColorMatrix old_new =new  ColorMatrix();
        old_new.setConcat(colorMatrixTemp,colorMatrix);

        colorFilter = new ColorMatrixColorFilter(old_new);
        selectedImage.setColorFilter(colorFilter);
      }
    });

    effectOkBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The picture as shown becomes colorMatrix, and the next slider starts from identity
        // over it.
        ColorMatrix old_new =new  ColorMatrix();
        old_new.setConcat(colorMatrixTemp,colorMatrix);
        colorMatrix = old_new;
        colorMatrixTemp = new ColorMatrix();

        resetTransform();
        effectLayout.setVisibility(View.GONE);
      }
    });


  }

  /**
   * Writes a bitmap into the cache folder as PNG and returns the file's path, or null for no bitmap
   * or a failed write. A saved state bundle has no room for a screen's worth of pixels.
   */
  private String keepBitmap(Bitmap bitmap, String name) {
    if (bitmap == null) return null;
    File file = new File(getCacheDir(), name + ".png");
    try {
      FileOutputStream out = new FileOutputStream(file);
      try {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      } finally {
        out.close();
      }
    } catch (IOException e) {
      Log.e("SAVE STATE", e.getMessage(), e);
      return null;
    }
    return file.getPath();
  }

  private Bitmap restoreBitmap(Bundle bundle, String key) {
    String path = bundle.getString(key);
    return path == null ? null : BitmapFactory.decodeFile(path, decodeOptions);
  }

  /**
   * Saves the image, the frame, the matrices and the adjustment values.
   */
  @Override
  public void onSaveInstanceState(Bundle bundle) {
    // The bundle holds the paths of the bitmaps' files. Key names must match the ones read in
    // onCreate.
    bundle.putString("image",keepBitmap(imageBitmap, "image"));
    // After a load both fields hold the same decode, which is written once.
    bundle.putString("imageBK",originalBitmap == imageBitmap ? bundle.getString("image")
        : keepBitmap(originalBitmap, "imageBK"));
    bundle.putString("frame",keepBitmap(frameBitmap, "frame"));
    bundle.putBoolean("placeholder", isPlaceholder);

    // A graphics Matrix holds 9 values; a ColorMatrix array holds 20 (4 rows of 5).
    float[] matrixValues = new float[9];
    imageMatrix.getValues(matrixValues);
    bundle.putFloatArray("matrix",matrixValues);

    matrixValues = colorMatrix.getArray();
    bundle.putFloatArray("colorMatrix", matrixValues);

    matrixValues = colorMatrixTemp.getArray();
    bundle.putFloatArray("colorMatrixTemp", matrixValues);

    bundle.putInt("hue",hue);
    bundle.putInt("contrast",contrast);
    bundle.putInt("brigtness",brightness);
    bundle.putInt("saturation",saturation);

    super.onSaveInstanceState(bundle);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    menu.add(0, 1, 0, "Gallery");
    menu.add(0, 2, 0, "Help");
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    startActivity(new Intent(this, item.getItemId() == 1 ? GalleryActivity.class : HelpActivity.class));
    return true;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // Touches on the placeholder are still consumed, but they move nothing.
    if (imageBitmap != null && !isPlaceholder) {
      ImageView iv=(ImageView) view;
      // ACTION_MASK strips the pointer index, so second-finger down and up events match their
      // cases.
      switch(event.getAction()&MotionEvent.ACTION_MASK){
        case MotionEvent.ACTION_DOWN:
          savedMatrix.set(imageMatrix);
          startPoint.set(event.getX(), event.getY());
          touchMode=modeDrag;
          break;
        case MotionEvent.ACTION_POINTER_DOWN:
          oldDist = spacing(event);
          // A pinch starts only when the fingers are more than 10 px apart, which keeps oldDist
          // away from near zero before it becomes a divisor.
          if (oldDist>10f) {
            savedMatrix.set(imageMatrix);
            calcMidPoint(midPoint, event);
            touchMode=modeZoom;
          }
          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
          touchMode=modeNone;
          break;
        case MotionEvent.ACTION_MOVE:
          if (touchMode==modeDrag) { //movement of finger
            // Each move starts again from savedMatrix, so the translation is the total offset from
            // the down point rather than a sum of per-event steps.
            imageMatrix.set(savedMatrix);
            imageMatrix.postTranslate(event.getX()-startPoint.x, event.getY()-startPoint.y);
          }
          else if (touchMode==modeZoom) { //pinch zooming
            float newDist = spacing(event);
            if (newDist > 10f) {
              imageMatrix.set(savedMatrix);
              // Fingers going from 100 px to 150 px apart give a scale of 1.5 about midPoint.
              float scale = newDist/oldDist;
              imageMatrix.postScale(scale, scale,midPoint.x, midPoint.y);
            }
          }
          break;
      }
      iv.setImageMatrix(imageMatrix);
    }
    return true;
  }


}
