/*
 * Runs a single-image editor screen that loads a downscaled bitmap from the path in the ImageParam
 * extra, lets the user apply a filter, a crop or both, and hands back the path of the result.
 * onCreate reads the extras, loads originalBitmap and picks the mode. Clicks then go through
 * onClick, which opens a tool via selectFilter or selectCut and, on confirm, swaps curBitmap for
 * the tool's output. Reference equality between curBitmap and originalBitmap decides whether
 * anything was edited, both when saving in notifyEditorResult and when back asks for confirmation.
 * The result goes to the ImageEditorFinishUtil listener when one is set, otherwise through
 * setResult with the extras imageEditorReturnPath and editorReturn.
 */
package com.jd.lib.unification.image.editor;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jd.lib.unification.album.builder.CropImageOption;
import com.jd.lib.unification.album.entity.ImageParam;
import com.jd.lib.unification.album.filter.FilterTools;
import com.jd.lib.unification.album.filter.video.VideoUtil;
import com.jd.lib.unification.album.mInterface.BitmapCropCallback;
import com.jd.lib.unification.album.utils.BitmapUtil;
import com.jd.lib.unification.album.utils.CreateAddFilterMediaUtil;
import com.jd.lib.unification.album.utils.ImageEditorFinishUtil;
import com.jd.lib.unification.album.view.CropImageView;
import com.jd.lib.unification.album.view.CropOverlayView;
import com.jd.lib.unification.album.view.FilterComponent;
import com.jd.unalbumwidget.R;
import com.weltetia.common.ScreenUtils;
import com.weltetia.common.ui.CommonDialog;
import com.weltetia.common.ui.DialogFactory;

import java.io.File;

/**
 * Acts as the click listener for every button; onClick dispatches on the view id.
 */
public class ImageEditorActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * 传递进来的参数
     */
    private ImageParam imageParam;
    /**
     * Path of the image being edited; it is returned unchanged when curBitmap was never replaced.
     */
    private String imagePath;
    /**
     * 编辑模式：0 滤镜和裁剪，1 仅裁剪，2 仅滤镜
     */
    private int editorFunction = -1;
    /**
     * Any value other than 0, including the default -1 kept when no ImageParam arrives, selects a
     * circular crop in onCreate; 0 selects a rectangle.
     */
    public int cropShape=-1;
    /**
     * These defaults of 300 apply only when the intent carries no ImageParam; otherwise
     * getIntentExtra overwrites all three.
     */
    public float cropCircleRadius=300;
    public float cropRectX=300;
    public float cropRectY=300;

    private ImageEditorFinishUtil imageEditorFinishUtil;
    private FrameLayout rlRoot;
    private FrameLayout flFilterContainer;
    private CropImageView ivResult;
    private LinearLayout llTitle1;
    private TextView tvCancle;
    private TextView tvConfirm;
    private LinearLayout llTitle2;
    private ImageView ivFunctionCancle;
    private ImageView ivFunctionConfirm;
    private LinearLayout llEditFunctionMenu;
    private FrameLayout flFilter;
    private ImageView ivFilter;
    private FrameLayout flCut;
    private ImageView ivCut;

    private FilterComponent filterComponent;
    private String outputPath;
    /**
     * The bitmap decoded at start. curBitmap begins as this same object and is replaced only on a
     * confirmed filter or crop, so comparing the two references tells whether the image was
     * edited.
     */
    private Bitmap originalBitmap;
    private Bitmap curBitmap;
    /**
     * Set once a crop is confirmed and passed to the save helper together with the filter name.
     */
    private boolean crop;

    /**
     * Updated only when a filter is confirmed; its name is passed when saving, so a later crop
     * keeps the earlier filter's name.
     */
    private FilterTools.FilterType currentFilterType = FilterTools.FilterType.NO_FILTER;
    /**
     * Handed to the finish listener's onFinish and not read anywhere else in this class.
     */
    private int finishJumpRequestCode = 0x1e;

    /**
     * 当前的功能：0 滤镜，1 裁剪，-1 无
     */
    private int curFunction = -1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_uni_image_editor_activity);

        rlRoot = findViewById(R.id.rootLayout);
        flFilterContainer = findViewById(R.id.fl_filter_container);
        ivResult = findViewById(R.id.iv_result);
        llTitle1 = findViewById(R.id.ll_title1);
        tvCancle = findViewById(R.id.tv_cancle);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvCancle.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        llTitle2 = findViewById(R.id.ll_title2);
        ivFunctionCancle = findViewById(R.id.iv_function_cancle);
        ivFunctionConfirm = findViewById(R.id.iv_function_confirm);
        ivFunctionCancle.setOnClickListener(this);
        ivFunctionConfirm.setOnClickListener(this);

        llEditFunctionMenu = findViewById(R.id.ll_edit_function_menu);
        flFilter = findViewById(R.id.fl_filter);
        ivFilter = findViewById(R.id.iv_filter);
        flCut = findViewById(R.id.fl_cut);
        ivCut = findViewById(R.id.iv_cut);
        ivFilter.setOnClickListener(this);
        ivCut.setOnClickListener(this);

        getIntentExtra();
        // A null result shows a tip dialog whose button finishes with editorReturn false; the
        // early return skips the mode and crop setup below.
        originalBitmap = BitmapUtil.getFitSampleBitmap(this, imagePath);
        if (originalBitmap == null) {
            tipDialog(getString(R.string.uni_video_no_photo));
            return;
        }
        curBitmap = originalBitmap;
        ivResult.setImageBitmap(curBitmap);

        // Modes 1 and 2 hide the first title bar and the other tool's button, then open their
        // single tool at once. Any other value, including -1 when no mode was passed, shows the
        // combined layout, where llTitle2 starts shifted 30dp up and only slides in through
        // showFunction.
        if (editorFunction == 1) {
            flFilter.setVisibility(View.GONE);
            llTitle1.setVisibility(View.GONE);
            ivResult.setCropUI(true);
            selectCut();
        } else if (editorFunction == 2) {
            flCut.setVisibility(View.GONE);
            llTitle1.setVisibility(View.GONE);
            ivResult.setCropUI(false);
            selectFilter();
        } else {
            flFilter.setVisibility(View.VISIBLE);
            llTitle1.setVisibility(View.VISIBLE);
            ivResult.setCropUI(false);
            llTitle2.setTranslationY(-ScreenUtils.dip2px(this, 30.0F));
        }
        // Example: cropShape 0 builds a rectangle option; the default -1, or any other value,
        // builds a circle option.
        CropImageOption option = new CropImageOption.Builder()
                .setCropShape(cropShape==0?CropOverlayView.CropShape.RECTANGLE: CropOverlayView.CropShape.CIRCLE)
                .setCropCircleRadius(cropCircleRadius)
                .setCropRectX(cropRectX)
                .setCropRectY(cropRectY)
                .build();
        ivResult.setCropImageOption(option);

        // Reached only after a bitmap loaded, so on the early return this stays null; that path
        // only calls tipDialog, which never reads it.
        imageEditorFinishUtil=ImageEditorFinishUtil.getInstance();
    }

    private void getIntentExtra() {
        // Without an ImageParam every field keeps its default: editorFunction -1, cropShape -1 and
        // the 300 crop sizes.
        imageParam = (ImageParam) getIntent().getSerializableExtra("imageParam");
        if (imageParam != null) {
            imagePath = imageParam.editorImagePath;
            editorFunction = imageParam.editorFunction;
            cropShape=imageParam.cropShape;
            cropCircleRadius=imageParam.cropCircleRadius;
            cropRectX=imageParam.cropRectX;
            cropRectY=imageParam.cropRectY;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_filter) {
            selectFilter();
        } else if (v.getId() == R.id.iv_cut) {
            selectCut();
        } else if (v.getId() == R.id.iv_function_cancle) {
            // Cancelling a tool drops its pending work: the filter component is detached without
            // touching curBitmap, and the crop view is reset. Outside mode 0 the tool is the whole
            // screen, so cancel goes to back(), which still asks first if curBitmap was already
            // edited.
            if (curFunction == 0) {
                flFilterContainer.removeAllViews();
                filterComponent=null;
            }else if (curFunction==1){
                ivResult.reset();
                ivResult.setCropUI(false);
            }
            if (editorFunction!=0){
                back();
            }else {
                hideFunction();
                curFunction=-1;
            }
        } else if (v.getId() == R.id.iv_function_confirm) {
            if (curFunction == 0) {
                if (filterComponent != null) {
                    // Choosing no filter keeps curBitmap as it is, so when nothing else was edited
                    // notifyEditorResult returns the original path without saving. A null bitmap
                    // from the component opens the failure dialog and leaves curBitmap unchanged.
                    if (filterComponent.getCurType() != FilterTools.FilterType.NO_FILTER) {
                        Bitmap bitmap = filterComponent.getBitmap();
                        if (bitmap == null) {
                            editorFailed("添加滤镜失败");
                        } else {
                            curBitmap = bitmap;
                            ivResult.setImageBitmap(curBitmap);
                            if (editorFunction!=0){
                                notifyEditorResult();
                            }else {
                                hideFunction();
                            }
                        }
                    } else {
                        if (editorFunction!=0){
                            notifyEditorResult();
                        }else {
                            hideFunction();
                        }
                    }
                    // The chosen type is recorded and the component detached whichever branch ran
                    // above; a retry through selectFilter builds a new component.
                    currentFilterType=filterComponent.getCurType();
                    flFilterContainer.removeAllViews();
                    filterComponent=null;
                }
            } else if (curFunction == 1) {
                // The result arrives through the callback. A failure shows the retry dialog while
                // curFunction is still 1, so choosing to continue reopens the crop tool.
                ivResult.crop(new BitmapCropCallback() {
                    @Override
                    public void onBitmapCropped(Bitmap bitmap) {
                        crop=true;
                        curBitmap = bitmap;
                        ivResult.setCropUI(false);
                        ivResult.setImageBitmap(bitmap);
                        if (editorFunction!=0){
                            notifyEditorResult();
                        }else {
                            hideFunction();
                        }
                    }

                    @Override
                    public void onCropFailure(Throwable e) {
                        editorFailed("裁剪失败");
                    }
                });
            }
        } else if (v.getId() == R.id.tv_cancle) {
            back();
        } else if (v.getId() == R.id.tv_confirm) {
            // Top-bar confirm saves whatever curBitmap holds at that moment.
            notifyEditorResult();
        }
    }

    /**
     * Earlier component views are removed before the new one is added, so at most one sits in the
     * container.
     */
    private void selectFilter() {
        curFunction = 0;
        showFunction();
        flFilterContainer.removeAllViews();
        initFilterView();
        flFilterContainer.addView(filterComponent);

        ivCut.setSelected(false);
        ivFilter.setSelected(true);

    }

    /**
     * Only switches on the crop overlay of ivResult; unlike filtering, no extra view is added.
     */
    private void selectCut() {
        curFunction = 1;
        ivResult.setCropUI(true);
        showFunction();

        ivCut.setSelected(true);
        ivFilter.setSelected(false);
    }

    private void initFilterView() {
        filterComponent = null;
        filterComponent = new FilterComponent(this);
        // Filters are applied over curBitmap, so a confirmed crop carries into the filter preview.
        // The component gets its own copy: it recycles its bitmap when it is removed after a
        // filter was picked, and curBitmap is still shown when the filter is cancelled.
        filterComponent.setBitmap(curBitmap.copy(curBitmap.getConfig(), true));
    }

    public void showFunction() {
        // Only mode 0 animates: the first title bar slides up and the tool menu down by their own
        // heights, while llTitle2 slides from above into place with ObjectAnimator's default
        // duration.
        if (editorFunction != 0) return;
        ObjectAnimator.ofFloat(llTitle1, "translationY", 0, -llTitle1.getHeight())
                .setDuration(100)
                .start();

        ObjectAnimator.ofFloat(llEditFunctionMenu, "translationY", 0, llEditFunctionMenu.getHeight())
                .setDuration(100)
                .start();

        ObjectAnimator.ofFloat(llTitle2, "translationY", -llTitle2.getHeight(), 0)
                .start();
    }

    public void hideFunction() {
        // Reverses showFunction over 100 ms each; heights are read at call time, so the views must
        // already be laid out.
        if (editorFunction != 0) return;
        ObjectAnimator.ofFloat(llTitle1, "translationY", -llTitle1.getHeight(), 0)
                .setDuration(100)
                .start();

        ObjectAnimator.ofFloat(llEditFunctionMenu, "translationY", llEditFunctionMenu.getHeight(), 0)
                .setDuration(100)
                .start();

        ObjectAnimator.ofFloat(llTitle2, "translationY", 0, -llTitle2.getHeight())
                .setDuration(100)
                .start();
    }


    private void notifyEditorResult(){
        // Identity check, not a pixel comparison. After a crop, saveBitmapToSD gets the crop flag
        // true and the name of currentFilterType, which is NO_FILTER's name if no filter was
        // confirmed.
        if (curBitmap == originalBitmap) {
            outputPath = imagePath;
            Log.e("ImageEditorActivity", "原图返回 " + outputPath);
        } else {
            outputPath = CreateAddFilterMediaUtil.saveBitmapToSD(curBitmap, FilterTools.getFilterName(currentFilterType), crop);
            Log.e("ImageEditorActivity", "编辑后的图片 " + outputPath);
        }
        // An empty path from either branch, including an empty imagePath, counts as a failure and
        // opens the give-up or continue dialog.
        if (TextUtils.isEmpty(outputPath)) {
            editorFailed(getResources().getString(R.string.uni_pic_edit_failed));
        } else {
            // The file is registered with the gallery before the result is delivered.
            VideoUtil.galleryAddPic(this, new File(outputPath));
            // A registered finish listener takes over completely; the activity then neither sets a
            // result nor finishes itself.
            if (imageEditorFinishUtil.getListener()!=null){
                imageEditorFinishUtil.getListener().onFinish(this,outputPath,finishJumpRequestCode);
            }else {
                Intent intent = getIntent();
                intent.putExtra("imageEditorReturnPath", outputPath);
                intent.putExtra("editorReturn", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * The positive choice leaves through back(), which may ask once more if curBitmap was edited;
     * setCancelable(false) keeps the user from closing the dialog without choosing.
     */
    private void editorFailed(String title) {
        CommonDialog dialog = DialogFactory.getInstance().createStyle2Dialog(this, title,
                getString(R.string.uni_video_editor_give_up),
                getString(R.string.uni_video_editor_continue));
        dialog.setCancelable(false);
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                back();
            }
        });
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // When the crop or filter failed, its UI is restored so the user can try again.
                if (curFunction == 1) {
                    selectCut();
                } else if (curFunction == 0) {
                    selectFilter();
                }
            }
        });
        dialog.show();
    }

    private void tipDialog(String value) {
        CommonDialog commonDialog = DialogFactory.getInstance().createStyle1Dialog(this, value, getString(R.string.uni_video_ok));
        commonDialog.setCancelable(false);
        commonDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
                backIntent();
                finish();
            }
        });
        commonDialog.show();
    }

    /**
     * Marks the result as not edited; every exit except a successful save goes through here.
     */
    private void backIntent() {
        Intent intent = getIntent();
        intent.putExtra("editorReturn", false);
        setResult(RESULT_OK, intent);
    }

    private void back() {
        // With edits present the user must confirm: the positive button only closes the dialog and
        // keeps editing, while the negative one leaves without a result path.
        if (curBitmap != originalBitmap) {
            CommonDialog commonDialog = DialogFactory.getInstance().createStyle2Dialog(this, getString(R.string.uni_video_editor_cancel_tip),
                    getString(R.string.uni_video_cancel),
                    getString(R.string.uni_video_ok));
            commonDialog.setCancelable(false);
            commonDialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonDialog.dismiss();
                }
            });
            commonDialog.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonDialog.dismiss();
                    backIntent();
                    finish();
                }
            });
            commonDialog.show();
        } else {
            backIntent();
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A filter component still attached when the activity ends is released through its destory
        // method; one that was confirmed or cancelled is already null here.
        if (filterComponent != null) {
            filterComponent.destory();
        }
    }

}
