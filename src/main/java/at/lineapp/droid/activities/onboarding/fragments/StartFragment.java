/*
 * Runs the first onboarding screen: the user enters a name and role, picks or takes an avatar
 * photo, and continues. onCreateView inflates the layout, fills the fields through load and wires
 * the listeners. A global layout listener then runs once the views have sizes: it sizes the avatar
 * area, centres the camera and gallery buttons on a line a third of the way down the screen plus
 * padding, and draws a background overlay with round cut-outs. Picture results store the image
 * location in LineappSettings.preferences, and updateUi reloads the bitmap and redraws. The go and
 * back buttons post events on UserInterfaceBus.
 */
package at.lineapp.droid.activities.onboarding.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.lineapp.droid.R;
import at.lineapp.droid.analytics.TrackingEvents;
import at.lineapp.droid.config.FeatureManager;
import at.lineapp.droid.config.LineappSettings;
import at.lineapp.droid.config.base.ConfigImage;
import at.lineapp.droid.config.environments.Environment;
import at.lineapp.droid.events.OnboardingCompletedEvent;
import at.lineapp.droid.events.OnboardingEmailChangedEvent;
import at.lineapp.droid.ui.controls.CircleButton;
import at.lineapp.droid.ui.dialogs.DialogHandler;
import at.lineapp.droid.utils.LogUtils;
import at.lineapp.droid.utils.bus.UserInterfaceBus;
import at.lineapp.droid.utils.images.ImageLoader;
import at.lineapp.droid.utils.images.ImageUtils;
import at.lineapp.droid.utils.ui.UserInterfaceUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;

public class StartFragment extends OnboardingFragment {

    /**
     * In dp; converted to pixels and added to a third of the screen height to get the vertical
     * centre line of the photo buttons. cutButtonOverlay and fixButtonPosition compute that line
     * the same way, so the holes and the buttons line up.
     */
    private static final int TOP_PADDING = 70;
    /**
     * Request codes that onActivityResult uses to tell the gallery picker (before KitKat and from
     * KitKat on) from the camera.
     */
    private static final int SELECT_PICTURE_KITKAT = 2;
    private static Logger log = LogUtils.create(StartFragment.class);
    private static final int SELECT_PICTURE = 1;
    public static final int TAKE_PICTURE = 3;
    /**
     * Filled once in onCreateView and read by every size calculation: avatar height, button line,
     * overlay bounds and bitmap sampling.
     */
    private DisplayMetrics dm;
    private ImageButton back;
    /**
     * Background bitmap of lay_buttons, owned by this fragment; it is recycled before each redraw
     * replaces it.
     */
    private Bitmap cameraOverlayBitmap;
    /**
     * Avatar bitmap currently shown in img_photoView; setUserImageFromUri recycles it before
     * loading another.
     */
    private Bitmap image;
    private View root;
    private EditText name;
    private EditText role;
    private Button go;
    private Animation slideUp;

    /**
     * Needs real view sizes, which exist only after layout; cutButtonOverlay returns early while
     * the overlay is still 0 by 0. After one pass the listener unregisters itself from the
     * observer.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            setAvatarLayoutSize();
            cutButtonOverlay();
            fixButtons();
            updateUi();
            root.findViewById(R.id.lay_buttons).getViewTreeObserver()
                    .removeGlobalOnLayoutListener(globalLayoutListener);
        }
    };

    @Override
    public void load() {
        if (name != null && role != null) {
            // FeatureManager's value wins unless it is exactly the empty string; then the stored
            // preference under the given key is used.
            String email = getDefaultTextValue(FeatureManager.instance().getEmail(), "email");
            String userRole = getDefaultTextValue(FeatureManager.instance().getRole(), "role");
            String userName = getDefaultTextValue(FeatureManager.instance().getName(), "name");

            role.setText(userRole);
            role.setHintTextColor(getActivity().getResources().getColor(R.color.white_trans));

            // Guesses a name from the email when no name is known, or when the name is empty and
            // an email exists.
            if (userName == null || ("".equals(userName) && email != null && !"".equals(email))) {
                name.setText(predictNameFromEmail(email));
            } else {
                name.setText(userName);
                // A known, non-empty name is locked and dimmed. registerListeners runs after load
                // and checks this lost focusability to attach the blink hint.
                if (name.getText().length() != 0) {
                    name.setClickable(false);
                    name.setFocusable(false);
                    name.setTextColor(getActivity().getResources().getColor(R.color.white_trans));
                    name.setBackgroundColor(getActivity().getResources().getColor(R.color.cool_black_disabled));
                }

            }

            // Persists the prefilled values at once, so they are stored even if the user never
            // edits them.
            save();
            // Debug shortcut: posts completion straight away, skipping user input.
            if (Environment.instance().debugSkipMain) {
                UserInterfaceBus.instance().post(new OnboardingCompletedEvent(true));
            }
        }
    }

    @Override
    public void save() {
        // The name is always written, even when empty. The role is written only when it is
        // non-blank after trimming, so a blank role never overwrites a stored one.
        if (name != null && role != null) {
            LineappSettings.preferences.putString("name", name.getText().toString());
            String roleText = role.getText().toString().trim();
            if (roleText.length() > 0) {
                LineappSettings.preferences.putString("role", roleText);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        this.root = inflater.inflate(R.layout.fragment_onboarding_start, container, false);

        UserInterfaceUtils.setTextColor("main_start_label_text", (TextView) root.findViewById(R.id.tv_user));
        UserInterfaceUtils.setTextColor("main_start_label_text", (TextView) root.findViewById(R.id.tv_role));

        name = (EditText) root.findViewById(R.id.txt_user);
        role = (EditText) root.findViewById(R.id.txt_role);

        UserInterfaceUtils.setTextColor("main_start_text", name);
        UserInterfaceUtils.setTextColor("main_start_text", role);

        // Both registrations hand the same listener to the lay_buttons observer, which removes it
        // from inside its callback.
        root.findViewById(R.id.lay_buttons).getViewTreeObserver()
                .addOnGlobalLayoutListener(globalLayoutListener);

        go = (Button) root.findViewById(R.id.frag_start_go);
        back = (ImageButton) root.findViewById(R.id.frag_start_back);

        root.findViewById(R.id.lay_buttons).getViewTreeObserver()
                .addOnGlobalLayoutListener(globalLayoutListener);

        // Order matters: registerListeners needs the focus state set by load, and
        // toggleStartButton needs go and slideUp.
        slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
        loadImages();
        load();
        registerListeners();
        toggleStartButton();
        return root;
    }

    private void loadImages() {
        // Each configured image key is resolved to a view id by name. If the view is not an
        // ImageView, the cast fails and a second attempt treats it as a CircleButton. Any failure
        // in that retry is swallowed.
        for (ConfigImage image : FeatureManager.instance().getImages()) {
            try {
                int id = getResources().getIdentifier(image.getKey(), "id", getActivity().getPackageName());
                ImageLoader.instance().display(image.getUrl(), (ImageView) root.findViewById(id));
            } catch (Exception e) {
                try {
                    int id = getResources().getIdentifier(image.getKey(), "id", getActivity().getPackageName());
                    ImageLoader.instance().display(image.getUrl(), (CircleButton) root.findViewById(id));
                } catch (Exception error) {
                    //ignore
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; a cancelled pick leaves the stored avatar
        // unchanged. The super call runs in every case.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                // The gallery URI becomes the stored avatar and is flagged as a non-app photo.
                // updateUi then loads it, because avatar_temp is empty.
                Uri selectedImageUri = data.getData();
                LineappSettings.preferences.putString("avatar", selectedImageUri.toString());
                LineappSettings.preferences.putBoolean("isLineappPhoto", false);
                Log.i("IMAGEPROBLEM", "loaded image from gallery = " + selectedImageUri.toString());
                TrackingEvents.profile_galleryUsed();
                updateUi();
            } else if (requestCode == SELECT_PICTURE_KITKAT) {
                Uri selectedImageUri = data.getData();
                // The picked document stays readable after a restart only with this grant.
                getActivity().getContentResolver().takePersistableUriPermission(selectedImageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                LineappSettings.preferences.putString("avatar", selectedImageUri.toString());
                LineappSettings.preferences.putBoolean("isLineappPhoto", false);
                Log.i("IMAGEPROBLEM", "loaded image from gallery = " + selectedImageUri.toString());
                TrackingEvents.profile_galleryUsed();
                updateUi();
            } else if (requestCode == TAKE_PICTURE) {
                TrackingEvents.profile_photoTaken();
                updateUi();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void registerListeners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Goes back to the email step by posting false.
                    UserInterfaceBus.instance().post(new OnboardingEmailChangedEvent(false));
                } catch (Exception e) {
                    //ignore
                }
            }
        });

        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
                try {
                    // save runs first so the entered name and role are stored before completion is
                    // announced. Back is disabled to block going back during the transition.
                    back.setEnabled(false);
                    UserInterfaceBus.instance().post(new OnboardingCompletedEvent(true));
                } catch (Exception e) {
                    //ignore
                }
            }
        });

        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-checks on every edit whether the name is non-blank, so go appears or hides as
                // the user types.
                toggleStartButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        if (!name.isFocusable()) {
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Blinks the back button to hint that a locked name is changed on the previous
                    // step: alpha 1 to 0 over 250 ms, then reversed once, about 500 ms in all.
                    Animation anim = new AlphaAnimation(1.0f, 0.0f);
                    anim.setDuration(250);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setRepeatCount(1);
                    anim.setRepeatMode(Animation.REVERSE);
                    back.startAnimation(anim);
                }
            });
        }

        root.findViewById(R.id.main_start_loadFoto).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InlinedApi")
            @Override
            public void onClick(View v) {
                // Before KitKat, a GET_CONTENT chooser is used. From KitKat on,
                // ACTION_OPEN_DOCUMENT is used, whose result allows the persistable read grant
                // taken in onActivityResult.
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.main_avatar_select)), SELECT_PICTURE);
                } else {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(intent, SELECT_PICTURE_KITKAT);
                }
            }
        });

        root.findViewById(R.id.main_start_takeFoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Does nothing when no app can handle image capture.
                if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    try {
                        // Any exception while preparing the file or starting the camera shows an
                        // error dialog instead.
                        File photoFile = getAvatarFile();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                        startActivityForResult(takePictureIntent, TAKE_PICTURE);
                        // Read back in setUserImageFromUri after the camera returns.
                        LineappSettings.preferences.putString("avatar_temp", photoFile.getPath());
                    } catch (Exception e) {
                        DialogHandler.showTakePictureError(getActivity());
                    }
                }
            }
        });
    }


    private void setAvatarLayoutSize() {
        View avatarLayout = root.findViewById(R.id.lay_avatar);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) avatarLayout.getLayoutParams();
        // Same third of the screen height that the button line is based on.
        params.height = dm.heightPixels / 3;
        avatarLayout.setLayoutParams(params);
    }

    private void setUserImageFromUri() {
        try {
            // A fresh camera file in avatar_temp takes priority over the stored avatar.
            String avatarPath = LineappSettings.preferences.getString("avatar_temp");

            // Frees the previous bitmap, taken off the image view first, before loading a
            // replacement.
            if (image != null && !image.isRecycled()) {
                ((ImageView) root.findViewById(R.id.img_photoView)).setImageBitmap(null);
                image.recycle();
                image = null;
            }

            if (avatarPath != null && !"".equals(avatarPath)) {
                // A plain file path parses into a path-only Uri, which ImageUtils then loads
                // scaled toward the screen size.
                Uri imageUri = Uri.parse(avatarPath);
                image = ImageUtils.loadBitmapWithSampleSize(getActivity(), imageUri, dm.widthPixels, dm.heightPixels);
            }


            // If no temporary image loaded, the stored avatar is used. If the temporary one
            // loaded, it is promoted to be the stored avatar.
            if (image == null) {
                avatarPath = LineappSettings.preferences.getString("avatar");
                Uri imageUri = Uri.parse(avatarPath);
                image = ImageUtils.loadBitmapWithSampleSize(getActivity(), imageUri, dm.widthPixels, dm.heightPixels);
            } else {
                LineappSettings.preferences.putString("avatar", avatarPath);
            }
            // Cleared in both cases, so a camera result is consumed only once.
            LineappSettings.preferences.putString("avatar_temp", "");


            // Hides the placeholder when a bitmap exists and shows it otherwise. Any exception
            // above is swallowed, leaving the view as it was.
            if (image != null) {
                root.findViewById(R.id.main_start_avatar).setVisibility(View.GONE);
                ((ImageView) root.findViewById(R.id.img_photoView)).setImageBitmap(image);
                ((ImageView) root.findViewById(R.id.img_photoView)).invalidate();
            } else {
                root.findViewById(R.id.main_start_avatar).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            //ignore
        }
    }

    private void toggleStartButton() {
        if (go != null && name != null) {
            // Go is shown only when the trimmed name is non-empty, and it replays slideUp each
            // time this runs while visible. Both null checks matter because the method can run
            // before the views are bound.
            boolean enable = name.getText().toString().trim().length() != 0;
            if (enable) {
                go.startAnimation(slideUp);
                go.setVisibility(View.VISIBLE);
            } else {
                go.setVisibility(View.GONE);
            }
        }
    }

    private void updateUi() {
        // Loads the bitmap first, then redraws the overlay and re-checks the go button.
        setUserImageFromUri();
        cutButtonOverlay();
        toggleStartButton();
    }

    /**
     * Adds up left offsets up the parent chain until the parent is the root view, giving an x
     * relative to the root view. Example: a button at left 20 inside a layout at left 40 whose
     * parent is the root gives 60.
     */
    private int calcAbsoluteLeft(final View view) {

        if (view.getParent() == view.getRootView())
            return view.getLeft();
        else
            return view.getLeft() + calcAbsoluteLeft((View) (view.getParent()));
    }

    private float convertDpToPixel(float dp) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi / 160. Example: 70 dp at 480 dpi gives 70 × 3 = 210 px.
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    private void cutButtonOverlay() {
        try {
            View overlay = root.findViewById(R.id.lay_buttons);

            // Before the first layout the overlay has no size, and a 0-size bitmap cannot be
            // created.
            if (overlay.getWidth() == 0 || overlay.getHeight() == 0) {
                return;
            }

            Bitmap mask = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(),
                    Bitmap.Config.ARGB_8888);

            // Called from both the layout listener and updateUi, so the previous overlay bitmap is
            // taken off the overlay and freed before a new one is made.
            if (cameraOverlayBitmap != null && !cameraOverlayBitmap.isRecycled()) {
                overlay.setBackground(null);
                cameraOverlayBitmap.recycle();
                cameraOverlayBitmap = null;
            }

            cameraOverlayBitmap = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(),
                            Bitmap.Config.ARGB_8888);

            Canvas result = new Canvas(cameraOverlayBitmap);
            Canvas maskCanvas = new Canvas(mask);
            // The mask starts opaque black; its alpha later decides where the background survives.
            maskCanvas.drawRGB(0, 0, 0);

            Paint paint = new Paint();
            paint.setColor(Color.rgb(255, 255, 255));
            View camButton = root.findViewById(R.id.lay_takePhoto);
            View galButton = root.findViewById(R.id.lay_loadPhoto);

            // Example: a 1920 px tall screen at density 3 gives 640 + 210 = 850.
            int buttonLine = (int) ((dm.heightPixels / 3) + convertDpToPixel(TOP_PADDING));

            // Paints the whole mask opaque white.
            maskCanvas.drawRect(new Rect(0, 0, dm.widthPixels, dm.heightPixels), paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.setAntiAlias(true);
            // CLEAR punches a transparent circle with the overlay's height as radius, centred a
            // quarter of the overlay width in and that far above the button line, so the avatar
            // behind shows through.
            maskCanvas.drawCircle(overlay.getWidth() / 4, buttonLine - overlay.getWidth() / 4, overlay.getHeight(), paint);

            paint.setXfermode(null);
            paint.setAntiAlias(true);
            // Re-fills an opaque disc 3 dp larger than each button's radius, so the background
            // forms a ring behind each button. Example: width 150 at density 3 gives 75 + 9 = 84
            // px.
            maskCanvas.drawCircle(calcAbsoluteLeft(camButton) + camButton.getWidth() / 2, buttonLine, camButton.getWidth() / 2 + dm.density * 3, paint);
            maskCanvas.drawCircle(calcAbsoluteLeft(galButton) + galButton.getWidth() / 2, buttonLine, galButton.getWidth() / 2 + dm.density * 3, paint);

            Drawable draw;

            // A configured main_bg colour is used unless it is 0, which falls back to the gradient
            // drawable.
            if (FeatureManager.instance().loadColour("main_bg") != 0) {
                draw = new ColorDrawable(FeatureManager.instance().loadColour("main_bg"));
            } else {
                draw = getResources().getDrawable(R.drawable.bg_gradient);
            }

            draw.setBounds(0, 0, dm.widthPixels, dm.heightPixels);
            draw.draw(result);

            // keep the background only where the mask is opaque
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            result.drawBitmap(mask, 0, 0, paint);

            // The overlay keeps cameraOverlayBitmap as its background, while the mask is only
            // scratch and is freed right away.
            overlay.setBackground(new BitmapDrawable(cameraOverlayBitmap));

            if (mask != null && !mask.isRecycled()) {
                mask.recycle();
            }

        } catch (OutOfMemoryError e) {
            //ignore
        } catch (Exception e) {
            //ignore
        }
    }

    private void fixButtonPosition(View button) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();
        params.topMargin = (int) ((dm.heightPixels / 3) + convertDpToPixel(TOP_PADDING) - (button.getHeight() / 2));
        button.setLayoutParams(params);
    }

    private void fixButtons() {
        // Both buttons use the same line, which is why this runs from the layout listener.
        fixButtonPosition(root.findViewById(R.id.lay_takePhoto));
        fixButtonPosition(root.findViewById(R.id.lay_loadPhoto));
    }

    @SuppressLint("SimpleDateFormat")
    private File getAvatarFile() {

        // Creates a LineApp folder under the public Pictures directory. Returns null when that
        // folder is missing and cannot be created.
        File mediaStorageDir = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "LineApp");

        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            return null;
        }

        // The name has one-second resolution, so two captures within the same second get the same
        // file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + "avatar_" + timeStamp + ".jpg");
    }

    private boolean hasAvatar() {
        String avatarPath = LineappSettings.preferences.getString("avatar");
        // True only for a non-null, non-empty stored avatar location.
        return avatarPath != null && !"".equals(avatarPath);
    }

    private String predictNameFromEmail(String email) {
        String tmp = "";
        try {
            // Uses the text before the first "@" and splits it on plus, dot, underscore and
            // hyphen. Example: "jane.doe+x@host" gives the parts "jane", "doe" and "x", each
            // capitalized and joined with spaces. A null email throws inside the try and yields an
            // empty string.
            for (String part : email.split("@")[0].split("[\\+._-]")) {
                tmp += UserInterfaceUtils.capitalize(part) + " ";
            }
        } catch (Exception e) {
            //ignore
        }
        return tmp.trim();
    }

    private String getDefaultTextValue(String newValue, String preferenceKey) {
        // Only the exact empty string falls back to the preference; a null newValue is returned as
        // null.
        return ("".equals(newValue) ? LineappSettings.preferences.getString(preferenceKey) : newValue);
    }
}
