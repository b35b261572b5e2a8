package ads;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import krk.timerlock.timervault.AppIntroActivity;
import krk.timerlock.timervault.R;

/**
 * Permission intro slide: its dots are drawn as on the other intro slides; its button asks for the
 * permissions the splash screen checks, and advances the intro once they are all granted.
 */
public class IntroSlide4Fragment extends IntroSlide3Fragment {
    /**
     * Registered before the fragment is created, as the result API requires.
     */
    final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), result -> onPermissionsResult());

    public IntroSlide4Fragment(){}
    public IntroSlide4Fragment(int currentPage){super(currentPage);}

    /**
     * The same set SplashScreenActivity.hasAllPermissions checks; the older intro (SetupSlide)
     * asks for it too.
     */
    public static String[] requiredPermissions() {
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA,
                    Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_CONTACTS};
        } else {
            return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE,
                    Manifest.permission.WRITE_CONTACTS};
        }
    }

    private void onPermissionsResult() {
        if (PermissionUtils.hasAllPermissions(requireContext(), requiredPermissions())) {
            ((AppIntroActivity)getActivity()).goToNextPage();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.grant_permission_to_move), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.custom_slide4, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        grantPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionUtils.hasAllPermissions(requireContext(), requiredPermissions())) {
                    ((AppIntroActivity)getActivity()).goToNextPage();
                } else {
                    permissionLauncher.launch(requiredPermissions());
                }
            }
        });
    }
}
