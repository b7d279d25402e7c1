/*
 * Edits the user profile through main's profile screen and checks what ManagerData stores. A name
 * change saves locally and sends nothing. A phone change goes through an SMS code dialog. The
 * picture comes from the camera or from the Gallery provider, or is removed. The header button
 * toggles between edit and save, so two presses make one edit-and-save round. openProfile sets
 * main, which pressHeaderButton and answer use, so openProfile must come first.
 */
package co.solvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import co.solvalor.activities.MainActivity;
import co.solvalor.data.ManagerData;
import co.solvalor.dialog.SmsDialog;
import co.solvalor.entities.User;
import co.solvalor.fragments.MenuFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends AppTestBase {

    private MainActivity main;

    private View openProfile() {
        main = startMain();
        openMenuEntry(main, MenuFragment.Options.PROFILE);
        return content(main).getView();
    }

    private EditText field(View profile, int container, int id) {
        // Each profile field reuses one item layout, so the same value id is looked up inside the
        // given container.
        return (EditText) profile.findViewById(container).findViewById(id);
    }

    private void pressHeaderButton() {
        click(main.findViewById(R.id.tv_option_header_main));
    }

    @Test
    public void nameIsEditedAndSaved() throws Exception {
        View profile = openProfile();
        EditText name = profile.findViewById(R.id.tv_user_name_profile_fragment);
        assertEquals("Ana", name.getText().toString());
        assertEquals("4567890", field(profile, R.id.container_number_phone_profile_item, R.id.tv_value_profile_item).getText().toString());
        assertEquals("Empresa Demo", textOf(profile.findViewById(R.id.container_company_profile_item).findViewById(R.id.tv_value_profile_item)));
        assertEquals(text(R.string.edit), textOf(main.findViewById(R.id.tv_option_header_main)));

        // The first press enables editing and the second saves. The outbox stays at 0 because a
        // name change sends no request.
        pressHeaderButton();
        assertTrue(name.isEnabled());
        name.setText("Ana María");
        pressHeaderButton();
        assertEquals("Ana María", ManagerData.getInstance(app).getUserData().getName());
        assertEquals(0, outbox().length());
    }

    @Test
    public void changedPhoneIsConfirmedBySms() throws Exception {
        View profile = openProfile();
        pressHeaderButton();
        field(profile, R.id.container_number_phone_profile_item, R.id.tv_value_profile_item).setText("5551234");
        ((Spinner) profile.findViewById(R.id.sp_value_profile_item)).setSelection(0);
        pressHeaderButton();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SmsDialog);
        Dialog sms = ShadowDialog.getLatestDialog();
        // The first queued request carries the new number and operator as "numero" and
        // "operadora".
        assertEquals("5551234", outbox().getJSONObject(0).getString("numero"));
        assertEquals("Movistar", outbox().getJSONObject(0).getString("operadora"));

        ((EditText) sms.findViewById(R.id.et_insert_code_dialog)).setText("ZZZZ");
        click(sms.findViewById(R.id.tv_continue_dialog));
        assertEquals(text(R.string.wrong_code), dialogMessage());
        acceptDialog();
        assertEquals("4567890", ManagerData.getInstance(app).getUserData().getNumberPhone());

        ((EditText) sms.findViewById(R.id.et_insert_code_dialog)).setText(lastSmsCode());
        click(sms.findViewById(R.id.tv_continue_dialog));
        User user = ManagerData.getInstance(app).getUserData();
        assertEquals("5551234", user.getNumberPhone());
        assertEquals("Movistar", user.getOperator());
        assertEquals(DOC, user.getDoc());
        assertEquals("5551234", field(profile, R.id.container_number_phone_profile_item, R.id.tv_value_profile_item).getText().toString());

        // An edit-and-save with nothing changed adds no request. After 300 ms and an idle, the
        // outbox still holds 1.
        pressHeaderButton();
        pressHeaderButton();
        Thread.sleep(300);
        idle();
        assertEquals(1, outbox().length());
    }

    /** Answers the picture request the profile started, and gives that request. */
    private Intent answer(Intent result) {
        ShadowActivity shadow = shadowOf(main);
        // Takes the pending request for a result, replies RESULT_OK with the given intent, and
        // idles so the profile can handle it.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(request.intent, Activity.RESULT_OK, result);
        idle();
        return request.intent;
    }

    private Dialog openPhotoDialog(View profile) {
        click(profile.findViewById(R.id.iv_photo_button_profile_fragment));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void photoComesFromCameraOrGalleryAndIsRemoved() {
        View profile = openProfile();
        Dialog photo = openPhotoDialog(profile);
        // With no picture yet, the remove option is hidden.
        assertEquals(View.GONE, photo.findViewById(R.id.tv_remove_photo_contact_dialog).getVisibility());
        click(photo.findViewById(R.id.tv_take_photo_contact_dialog));
        answer(new Intent());
        String camera = ManagerData.getInstance(app).getUserData().getPathImage();
        assertTrue(camera, camera.startsWith("file://") && camera.endsWith(".jpg"));

        Robolectric.setupContentProvider(Gallery.class, "media");
        photo = openPhotoDialog(profile);
        click(photo.findViewById(R.id.tv_gallery_photo_contact_dialog));
        Intent gallery = answer(new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
        assertEquals("file:///sdcard/DCIM/playa.jpg", ManagerData.getInstance(app).getUserData().getPathImage());

        photo = openPhotoDialog(profile);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.tv_remove_photo_contact_dialog).getVisibility());
        click(photo.findViewById(R.id.tv_remove_photo_contact_dialog));
        // Removing the picture stores an empty path.
        assertEquals("", ManagerData.getInstance(app).getUserData().getPathImage());
    }

    /** The device's gallery, which answers the picked picture's file path. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Any query, whatever its URI or arguments, returns one row with the DATA column set
            // to a fixed file path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{"/sdcard/DCIM/playa.jpg"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts, deletes and updates change nothing, because the test only reads from this
            // provider.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
