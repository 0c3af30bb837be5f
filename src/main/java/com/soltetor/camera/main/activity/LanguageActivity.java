/*
 * Lists three languages, marking the one currently in use. Tapping the current language just
 * closes the screen. Tapping another language stores it through LocaleUtils.updateLocale and
 * starts MainActivity in a cleared task, so every screen is rebuilt under the new locale.
 */
package com.soltetor.camera.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.LocaleUtils;
import com.syveren.common.view.selection.adapter.SelectionAdapter;
import com.syveren.common.view.selection.model.SelectionTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Picks the app language among those MainActivity accepts (en, zh, ja). A new choice is stored
 * and the app restarts at MainActivity, whose setLanguage applies it on creation.
 */
public class LanguageActivity extends BaseActivity {

    /**
     * The order here must match the names array in initData, because each row's id is an index
     * into both. Adding a language means adding it in both places.
     */
    private static final Locale[] LOCALES = {LocaleUtils.LOCALE_ENGLISH, Locale.CHINESE, Locale.JAPANESE};

    private List<SelectionTemplate> items = new ArrayList<>();

    public static void start(Context context) {
        Intent intent = new Intent(context, LanguageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        // The items are filled before the adapter is created. They are built only once and never
        // cleared, so calling initData again would append duplicate rows.
        initData();
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_language);
        findView(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        SelectionAdapter adapter = new SelectionAdapter(this, items);
        adapter.setOnItemClickListener(onItemClickListener);
        RecyclerView recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // Only the language code is compared, so a stored locale with a country part still matches
        // its plain language entry.
        String current = LocaleUtils.getUserLocale(this).getLanguage();
        String[] names = {getString(R.string.str_language_en), getString(R.string.str_language_zh),
                getString(R.string.str_language_ja)};
        items.add(SelectionTemplate.makeSeperator());
        for (int i = 0; i < LOCALES.length; i++) {
            if (i > 0) {
                items.add(SelectionTemplate.addLine());
            }
            // A row is the current one when its language code equals the stored locale's.
            boolean selected = LOCALES[i].getLanguage().equals(current);
            // Only the current language gets the marker text; the other rows get an empty string.
            items.add(new SelectionTemplate(i, names[i], selected ? getString(R.string.str_language_current) : "", true));
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position counts the separator and lines, so the row's id gives the index into
            // LOCALES. For example, position 3 is id 1, Chinese.
            Locale locale = LOCALES[items.get(position).getId()];
            if (locale.getLanguage().equals(LocaleUtils.getUserLocale(LanguageActivity.this).getLanguage())) {
                finish();
                return;
            }
            LocaleUtils.updateLocale(LanguageActivity.this, locale);
            Intent intent = new Intent(LanguageActivity.this, MainActivity.class);
            // NEW_TASK with CLEAR_TASK drops the whole back stack, so no screen keeps text in the
            // old language.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    };
}
