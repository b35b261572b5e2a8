/*
 * RecyclerView adapter that lists LanguageItem entries and lets the user pick one as the app
 * language. The chosen code lives in default SharedPreferences under the key string
 * R.string.pref_key_app_lang, and each bind compares an item's code with that stored value to
 * choose the check icon and background. A tap on an unselected item stores its code, rebinds every
 * row so the highlight moves, and then calls back into the activity's refreshAds.
 */
package ads;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import krk.timerlock.timervault.R;
import krk.timerlock.timervault.SelectAppLanguageActivity;

public class LanguageAdapter extends RecyclerView.Adapter {
    /**
     * Holds LanguageItem objects and is cast on every access.
     */
    ArrayList languages;
    SelectAppLanguageActivity activity;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;

    public LanguageAdapter(SelectAppLanguageActivity activity, ArrayList languages) {

        try {
            this.activity = activity;
            this.languages = languages;
            // The editor is created once and reused for every selection.
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            preferences = defaultSharedPreferences;
            preferencesEditor = defaultSharedPreferences.edit();
        } catch (Exception unused) {
        }
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the list itself.
        return new LanguageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.language_item, viewGroup, false));
    }



    public void bindItem(final LanguageViewHolder languageViewHolder, final int position) {
        // The empty default means no row is highlighted until a language code has been stored.
        if (preferences.getString(activity.getResources().getString(R.string.pref_key_app_lang), "").equals(((LanguageItem)languages.get(position)).getCode())) {
            languageViewHolder.checkIcon.setVisibility(View.VISIBLE);
            languageViewHolder.layout.setBackground(activity.getResources().getDrawable(R.drawable.bg_language_selected));
        } else {
            languageViewHolder.layout.setBackground(activity.getResources().getDrawable(R.drawable.bg_language));
            languageViewHolder.checkIcon.setVisibility(View.GONE);
        }
        languageViewHolder.nameText.setText(((LanguageItem) languages.get(position)).name);
        languageViewHolder.subNameText.setText(((LanguageItem) languages.get(position)).subName);
        Log.d("2222222222", String.valueOf(((LanguageItem) languages.get(position)).name));
        Log.d("2222222222", String.valueOf(((LanguageItem) languages.get(position)).subName));
        // A new listener is set on every bind, replacing the one left from the row's previous
        // position.
        languageViewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the language that is already selected does nothing.
                if (!preferences.getString(activity.getResources().getString(R.string.pref_key_app_lang), "").equals(((LanguageItem) languages.get(position)).getCode())) {
                    // apply writes to disk in the background, but the in-memory preferences update
                    // at once, so the rebind below already sees the new code.
                    preferencesEditor.putString(activity.getResources().getString(R.string.pref_key_app_lang), ((LanguageItem) languages.get(position)).getCode()).apply();
                    // Rebinds all rows so both the old and the new selection redraw.
                    notifyDataSetChanged();

                    // Called only after the new code is stored.
                    activity.refreshAds();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Every holder comes from onCreateViewHolder, so this cast holds.
        bindItem((LanguageViewHolder)viewHolder, position);
    }

    /**
     * Caches the row's views so findViewById runs once per inflated view, not on every bind.
     */
    public class LanguageViewHolder extends RecyclerView.ViewHolder {
        ImageView checkIcon;
        RelativeLayout layout;
        TextView nameText;
        TextView subNameText;

        public LanguageViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.layView);
            nameText = view.findViewById(R.id.tvName);
            subNameText = view.findViewById(R.id.tvSubName);
            checkIcon = view.findViewById(R.id.ivCheck);
        }
    }
}
