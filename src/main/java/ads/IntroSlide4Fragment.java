package ads;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.Map;

import krk.timerlock.timervault.AppIntroActivity;
import krk.timerlock.timervault.R;

/**
 * Permission intro slide: draws the page indicator dots and a button that asks for the
 * permissions the splash screen checks, and advances the intro once they are all granted.
 */
public class IntroSlide4Fragment extends Fragment {
    LinearLayoutCompat dotsLayout;
    Button grantPermissionButton;
    int currentPage = 0;
    /**
     * Registered before the fragment is created, as the result API requires.
     */
    final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionsResult);

    public IntroSlide4Fragment(){}
    public IntroSlide4Fragment(int currentPage){this.currentPage=currentPage;}

    /**
     * The same set SplashScreenActivity.hasAllPermissions checks.
     */
    static String[] requiredPermissions() {
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA,
                    Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_CONTACTS};
        } else {
            return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE,
                    Manifest.permission.WRITE_CONTACTS};
        }
    }

    boolean hasAllPermissions() {
        for (String permission : requiredPermissions()) {
            if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void onPermissionsResult(Map<String, Boolean> result) {
        if (hasAllPermissions()) {
            ((AppIntroActivity)getActivity()).goToNextPage();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.grant_permission_to_move), Toast.LENGTH_SHORT).show();
        }
    }

    public void addIndicatorDots() {
        for (int i = 0; i < AppIntroActivity.pageCount; i++) {
            ImageView dotView = new ImageView(getActivity());
            dotView.setId(i);
            if (i == currentPage) {
                dotView.setImageResource(R.drawable.ic_circle_select);
                dotView.setColorFilter(getResources().getColor(R.color.TextColorPrimary));
            } else {
                dotView.setImageResource(R.drawable.ic_circle);
                dotView.setColorFilter(getResources().getColor(R.color.colorPrimary));
            }
            dotsLayout.addView(dotView);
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
        dotsLayout = view.findViewById(R.id.layBottom);
        grantPermissionButton = view.findViewById(R.id.btn_grant_permission);
        grantPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasAllPermissions()) {
                    ((AppIntroActivity)getActivity()).goToNextPage();
                } else {
                    permissionLauncher.launch(requiredPermissions());
                }
            }
        });
        try{dotsLayout.removeAllViews();}catch (Exception e){}
        addIndicatorDots();
    }
}
