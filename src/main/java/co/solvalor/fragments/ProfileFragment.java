package co.solvalor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import co.solvalor.R;
import co.solvalor.data.Analytics;
import co.solvalor.data.HandlerResponseData;
import co.solvalor.data.ManagerData;
import co.solvalor.dialog.PhotoContactDialog;
import co.solvalor.dialog.SmsDialog;
import co.solvalor.entities.CompanyMain;
import co.solvalor.entities.User;
import co.solvalor.resource.ResourceCuponStar;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProfileFragment extends BaseFragment implements OnClickListener {
    /**
     * Request code for the camera. It must differ from ACTION_GALLERY_PHOTO (2) so that
     * onActivityResult can tell the two results apart.
     */
    private static final int ACTION_TAKE_PHOTO = 1;
    /**
     * createImageFile wraps a timestamp in this prefix and suffix, giving names shaped like
     * IMG_yyyyMMdd_HHmmss.jpg.
     */
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";

    private ImageView btnTakePicture;

    private EditText userNameEditText;
    private TextView userNameTitleTextView;
    private TextView companyTextView;
    private TextView companyValueEditText;
    private ImageView iconCompanyImageView;

    private TextView sexTextView;
    private TextView sexValueEditText;
    private ImageView iconSexImageView;

    private TextView phoneNumberTextView;
    private EditText phoneNumberValueEditText;
    private EditText codePhoneValueEditText;
    private ImageView iconPhoneNumberImageView;

    private TextView operatorTextView;
    private Spinner operatorValueSpinner;
    private ImageView iconOperatorImageView;
    /**
     * Built from R.array.operadora_array. loadDataUser also uses it to turn the stored operator
     * string into a spinner position.
     */
    private ArrayAdapter<CharSequence> spinnerAdapter;


    private ImageView userPictureImageView;

    /**
     * Kept across onCreateView calls so the layout is inflated only once. onDestroyView detaches
     * it from its parent so the same tree can be attached again.
     */
    private View view;
    private static final int ACTION_GALLERY_PHOTO = 2;
    private String mCurrentPhotoPath = "";

    /**
     * Null until the first successful load or a loadUser call. The save, photo and result paths
     * all read it.
     */
    private User user;

    /**
     * True from Edit until Save, and also after any activity result. While it is true, onResume
     * does not overwrite the widgets with the held user, so unsaved edits survive a trip to the
     * camera or gallery.
     */
    private boolean editMode = false;

    /**
     * Answers the asynchronous getUserData started in onResume. A null answer leaves user null, so
     * the next onResume asks again.
     */
    HandlerResponseData<User> handlerResponseData = new HandlerResponseData<User>() {
        @Override
        public void onSuccessResponse(User data) {
            if (data != null) {
                user = data;

                loadDataUser(user);
            }
        }

        @Override
        public void onErrorResponse(TypeError error) {
            handlerErrorType(error);
        }
    };


    /**
     * After the SMS request succeeds, the new phone data goes into ResourceCuponStar, on a copy of
     * the stored user rather than the loaded one, and SmsDialog takes over from there. It gets this
     * fragment so it can call loadUser() when it finishes.
     */
    HandlerResponseData<Void> handlerResponseSMSData = new HandlerResponseData<Void>() {
        @Override
        public void onSuccessResponse(Void data) {
            // An answer that arrives after the user left this screen has nothing to show.
            if (!isAdded()) {
                return;
            }
            User user = ManagerData.getInstance(getActivity()).getUserData();
            // These values are taken from the widgets untrimmed, while sendSms in setModeEdit was
            // given trimmed copies.
            user.setNumberPhone(phoneNumberValueEditText.getText().toString());
            user.setAreaCode(codePhoneValueEditText.getText().toString());
            user.setOperator((String) operatorValueSpinner.getSelectedItem());

            ResourceCuponStar.getInstance(getActivity()).setUser(user);

            SmsDialog smsDialog = new SmsDialog(getActivity());
            smsDialog.setProfileFragment(ProfileFragment.this);
            smsDialog.show();
        }

        @Override
        public void onErrorResponse(TypeError error) {
            if (!isAdded()) {
                return;
            }
            handlerErrorType(error);
        }
    };

    /**
     * Forces black text on the shown item, which is the spinner's first child. If that child is
     * missing or is not a TextView, the exception is swallowed and the colour stays as it was.
     */
    private AdapterView.OnItemSelectedListener onOperatorSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        @Override
        public void onItemSelected(AdapterView<?> parent,
                                   View view, int pos, long id) {
            try {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
            } catch (Exception ex) {
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only the first call inflates and looks up widgets; later calls reuse the same tree and
        // only rerun initWidget.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_profile, null);

            userNameEditText = (EditText) view.findViewById(R.id.tv_user_name_profile_fragment);
            userNameTitleTextView = (TextView) view.findViewById(R.id.tv_title_name_profile_fragment);

            // All four profile rows share one item layout. Each row's widgets are therefore found
            // inside its own container, using the same ids.
            View viewItem = view.findViewById(R.id.container_company_profile_item);
            companyTextView = (TextView) viewItem.findViewById(R.id.tv_key_profile_item);
            companyValueEditText = (TextView) viewItem.findViewById(R.id.tv_value_profile_item);
            iconCompanyImageView = (ImageView) viewItem.findViewById(R.id.iv_icon_profile_item);

            viewItem = view.findViewById(R.id.container_sex_profile_item);
            sexTextView = (TextView) viewItem.findViewById(R.id.tv_key_profile_item);
            sexValueEditText = (TextView) viewItem.findViewById(R.id.tv_value_profile_item);
            iconSexImageView = (ImageView) viewItem.findViewById(R.id.iv_icon_profile_item);

            viewItem = view.findViewById(R.id.container_number_phone_profile_item);
            phoneNumberTextView = (TextView) viewItem.findViewById(R.id.tv_key_profile_item);
            phoneNumberValueEditText = (EditText) viewItem.findViewById(R.id.tv_value_profile_item);
            codePhoneValueEditText = (EditText) viewItem.findViewById(R.id.tv_value_code_profile_item);
            iconPhoneNumberImageView = (ImageView) viewItem.findViewById(R.id.iv_icon_profile_item);

            viewItem = view.findViewById(R.id.container_operator_profile_item);
            operatorTextView = (TextView) viewItem.findViewById(R.id.tv_key_profile_item);
            operatorValueSpinner = (Spinner) viewItem.findViewById(R.id.sp_value_profile_item);
            iconOperatorImageView = (ImageView) viewItem.findViewById(R.id.iv_icon_profile_item);

            btnTakePicture = (ImageView) view.findViewById(R.id.iv_photo_button_profile_fragment);

            userPictureImageView = (ImageView) view.findViewById(R.id.iv_photo_profile_fragment);

            // Up to GINGERBREAD_MR1, the name hint is shrunk to 90% of the text size. Any failure,
            // such as a null hint, leaves the hint unchanged.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                try {
                    SpannableString span = new SpannableString(userNameEditText.getHint().toString());
                    span.setSpan(new RelativeSizeSpan(0.9f), 0, userNameEditText.getHint().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    userNameEditText.setHint(span);
                } catch (Exception e) {
                }
            }
        }

        // Runs on every onCreateView, so the spinner adapter and listeners are rebuilt each time.
        // loadDataUser depends on spinnerAdapter being set.
        initWidget();

        return view;
    }

    private void initWidget() {
        // The label colour comes from ResourceCuponStar, so it follows the app's light colour
        // rather than the layout's.
        int color = ResourceCuponStar.getInstance(getActivity()).getColorAppLight();
        userNameTitleTextView.setTextColor(color);
        companyTextView.setTextColor(color);
        sexTextView.setTextColor(color);
        phoneNumberTextView.setTextColor(color);
        operatorTextView.setTextColor(color);

        // Aqui se crea el spinner
        spinnerAdapter = ArrayAdapter.createFromResource(
                getActivity(),
                R.array.operadora_array,
                android.R.layout.simple_spinner_item);

        spinnerAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);

        operatorValueSpinner.setOnItemSelectedListener(onOperatorSelectedListener);

        operatorValueSpinner.setAdapter(spinnerAdapter);

        companyTextView.setText(R.string.company);
        sexTextView.setText(R.string.sexo);
        phoneNumberTextView.setText(R.string.number_phone);

        // Caps the phone number at 20 characters. The area code field gets no filter here.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(20);
        phoneNumberValueEditText.setFilters(filterArray);

        operatorTextView.setText(R.string.operadora);

        iconCompanyImageView.setImageResource(R.drawable.icon_company);
        iconSexImageView.setImageResource(R.drawable.icon_genre);
        iconPhoneNumberImageView.setImageResource(R.drawable.icon_phone);
        iconOperatorImageView.setImageResource(R.drawable.icon_operadora);

        // Only the photo button uses this fragment as its click listener, so onClick(View) always
        // means "open the photo chooser".
        btnTakePicture.setOnClickListener(this);
    }


    /**
     * Enables or disables the four editable fields. When leaving edit mode, it also decides
     * between a plain save and SMS verification.
     */
    private void setModeEdit(boolean modeEdit) {
        userNameEditText.setEnabled(modeEdit);
        phoneNumberValueEditText.setEnabled(modeEdit);
        codePhoneValueEditText.setEnabled(modeEdit);
        operatorValueSpinner.setEnabled(modeEdit);


        if (modeEdit == false) {
            // Stored values are trimmed, field text is not, and case is ignored. Example: stored
            // area code " 57" against typed "57" matches; typed "57 " does not, so an SMS is sent.
            // Only this branch writes the edited name into user.
            if (user.getAreaCode().trim().equalsIgnoreCase(codePhoneValueEditText.getText().toString())
                    && user.getNumberPhone().trim().equalsIgnoreCase(phoneNumberValueEditText.getText().toString())
                    && user.getOperator().trim().equalsIgnoreCase((String) operatorValueSpinner.getSelectedItem())) {
                // Actualizar datos User
                user.setName(userNameEditText.getText().toString());
                ManagerData.getInstance(getActivity()).saveUserData(user);
            } else {
                // Enviar sms
                ManagerData.getInstance(getActivity()).sendSms(
                        phoneNumberValueEditText.getText().toString().trim(),
                        codePhoneValueEditText.getText().toString().trim(),
                        (String) operatorValueSpinner.getSelectedItem(),
                        handlerResponseSMSData);
            }
        }
    }




    /**
     * Every field, including company and sex, is disabled; only setModeEdit enables the editable
     * ones again. The company name comes from ManagerData rather than from the user.
     */
    private void loadDataUser(User user) {
        userNameEditText.setEnabled(false);
        companyValueEditText.setEnabled(false);
        sexValueEditText.setEnabled(false);
        phoneNumberValueEditText.setEnabled(false);
        operatorValueSpinner.setEnabled(false);
        codePhoneValueEditText.setEnabled(false);

        codePhoneValueEditText.setText(user.getAreaCode());
        userNameEditText.setText(user.getName());
        CompanyMain companyMain = ManagerData.getInstance(getActivity()).getCompanyMainData();
        companyValueEditText.setText(companyMain.getName());
        sexValueEditText.setText(user.getSex());
        phoneNumberValueEditText.setText(user.getNumberPhone());
        // ArrayAdapter.getPosition gives -1 for an operator string that is not in the array.
        operatorValueSpinner.setSelection(spinnerAdapter.getPosition(user.getOperator()));


        // A blank stored path leaves whatever image is already shown and keeps mCurrentPhotoPath
        // as it was.
        if (user.getPathImage().trim().equalsIgnoreCase("") == false) {
            mCurrentPhotoPath = user.getPathImage();
            ImageLoader.getInstance().displayImage(mCurrentPhotoPath, userPictureImageView);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The header starts on Edit; the two click listeners at the end then swap it between Edit
        // and Save.
        setTitleHeader(R.string.profile);
        setButtonHeader(R.string.edit, onClickEditListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        goneMsg();

        // Only the first resume fetches; later ones reuse the held user. While editing they skip
        // reloading, so typed changes are kept.
        if (user == null) {
            ManagerData.getInstance(getActivity()).getUserData(handlerResponseData);
        } else {
            // menu editar
            if (!editMode) {
                loadDataUser(user);
            }
        }

        // Esto es para enviar la information de las visitas a las seciones
        EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
        // An analytics visit event is sent on every resume, not only the first.
        easyTracker.send(MapBuilder
                .createEvent(Analytics.CATEGORIA_VISITA_SECCION, Analytics.ACTION_VISITA_PROFILE, "", null) // Event category (required)
                .build());
    }

    /**
     * Reloads the user from the synchronous getUserData, for example after SmsDialog confirms the
     * number.
     */
    public void loadUser() {
        // Uses the synchronous getUserData overload, which returns the stored user directly
        // instead of going through a handler.
        user = ManagerData.getInstance(getActivity()).getUserData();
        loadDataUser(user);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (view != null) {
            // Detaching the kept view lets the next onCreateView attach it to a new container.
            // removeAllViews clears everything in that parent, not only this view.
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A fresh dialog is built on each press. Each option runs its action and then dismisses
        // the dialog.
        final PhotoContactDialog contactDialog = new PhotoContactDialog(getActivity());
        contactDialog.setOnGalleryListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchGalleryIntent();
                contactDialog.dismiss();
            }
        });
        contactDialog.setOnTakePictureListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchTakePictureIntent();
                contactDialog.dismiss();
            }
        });
        contactDialog.setOnRemoveListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removePhoto();
                contactDialog.dismiss();
            }
        });
        contactDialog.show();
    }

    private void removePhoto() {
        // Clears the photo at once and persists it, without waiting for Save, then shows the
        // placeholder drawable.
        mCurrentPhotoPath = null;
        user.setPathImage("");
        ManagerData.getInstance(getActivity()).saveUserData(user);
        userPictureImageView.setImageResource(R.drawable.profile_photo);
    }

    private void dispatchGalleryIntent() {

        // Picks from external images; the answer arrives in onActivityResult under
        // ACTION_GALLERY_PHOTO.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, ACTION_GALLERY_PHOTO);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ACTION_TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK && mCurrentPhotoPath != null) {
                    user.setPathImage("file://" + mCurrentPhotoPath);
                    ManagerData.getInstance(getActivity()).saveUserData(user);

                    ImageLoader.getInstance().displayImage("file://" + mCurrentPhotoPath, userPictureImageView);
                }
                break;
            case ACTION_GALLERY_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // The gallery returns a content URI, which is resolved to a file path through
                    // the DATA column below.
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    // Maps the picked content URI to a file path through the DATA column. The
                    // first row is read; without a cursor, a row or the column the photo stays.
                    Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    if (cursor == null || !cursor.moveToFirst() || cursor.getColumnIndex(filePathColumn[0]) < 0) {
                        if (cursor != null) cursor.close();
                        break;
                    }

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    mCurrentPhotoPath = cursor.getString(columnIndex);
                    cursor.close();

                    user.setPathImage("file://" + mCurrentPhotoPath);
                    ManagerData.getInstance(getActivity()).saveUserData(user);
                    ImageLoader.getInstance().displayImage("file://" + mCurrentPhotoPath, userPictureImageView);
                }

                break;
        }
        // This runs for every request code and result, including a cancel, so the screen always
        // enters edit mode here. The header button is left as it was.
        editMode = true;
        setModeEdit(true);

    }


    private void dispatchTakePictureIntent() {
        // The file is created before launch. If that fails, the path becomes null and the camera
        // starts without EXTRA_OUTPUT; its result is then skipped by the null check in
        // onActivityResult.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File f = null;
        try {
            f = createImageFile();
            mCurrentPhotoPath = f.getAbsolutePath();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        } catch (IOException e) {
            e.printStackTrace();
            mCurrentPhotoPath = null;
        }

        startActivityForResult(takePictureIntent, ACTION_TAKE_PHOTO);
    }

    private File createImageFile() throws IOException {
        // The timestamp has one-second resolution, so two shots in the same second get the same
        // name. In that case createNewFile finds the file already present and leaves it.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + JPEG_FILE_SUFFIX;
        // The album folder is named after app_name under the external storage root. The .nomedia
        // marker, which keeps media scanners from indexing the folder, is created only when the
        // folder is first made.
        String nameAlbum = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/" + getString(R.string.app_name);
        File albumF = new File(nameAlbum);
        if (!albumF.exists()) {
            albumF.mkdirs();
            File noMedia = new File(albumF, ".nomedia");
            noMedia.createNewFile();
        }
        File imageF = new File(albumF, imageFileName);

        imageF.createNewFile();
        return imageF;
    }


    /**
     * editMode is cleared before setModeEdit(false) runs the save-or-SMS decision; then the header
     * goes back to Edit.
     */
    private OnClickListener onClickSaveListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            editMode = false;
            setModeEdit(false);

            setButtonHeader(R.string.edit, onClickEditListener);
        }
    };

    /**
     * editMode is set before the fields are enabled, so a resume during editing does not reload
     * over the user's changes.
     */
    private OnClickListener onClickEditListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            editMode = true;
            setModeEdit(true);

            setButtonHeader(R.string.save, onClickSaveListener);
        }
    };


}
