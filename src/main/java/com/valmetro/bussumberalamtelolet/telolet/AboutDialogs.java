package com.valmetro.bussumberalamtelolet.telolet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogs {
    static AlertDialog createAboutDialog(Context context) {
        String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
        // Inflating and building through this wrapper applies the AboutDialog style to both the
        // content and the dialog, while strings are still read from the plain context.
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
        View view = View.inflate(contextWrapper, R.layout.about_dialog, null);
        TextView app_version = (TextView) view.findViewById(R.id.app_version);
        if (app_version != null) {
            // The formatted version string is parsed as HTML, so markup in the resource is
            // rendered rather than shown as text.
            app_version.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
        }
        TextView app_developer = (TextView) view.findViewById(R.id.app_developer);
        if (app_developer != null) {
            app_developer.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>Example Developer</b>")));
            app_developer.setVisibility(View.VISIBLE);
        }
        TextView build_version = (TextView) view.findViewById(R.id.build_version);
        if (build_version != null) {
            build_version.setText(context.getString(R.string.about_dialog_build_version, "4.6.2/336"));
        }
        TextView copyright = (TextView) view.findViewById(R.id.copyright);
        if (copyright != null) {
            copyright.setText(context.getString(R.string.about_dialog_copyright, "2016"));
        }
        View separator = view.findViewById(R.id.about_separator);
        if (separator != null) {
            separator.setVisibility(View.VISIBLE);
        }
        // The branding, logo, banner and custom text sections are hidden below the separator,
        // which the step above made visible.
        View andromo = view.findViewById(R.id.about_andromo);
        if (andromo != null) {
            andromo.setVisibility(View.GONE);
        }
        View logo = view.findViewById(R.id.andromo_logo);
        if (logo != null) {
            logo.setVisibility(View.GONE);
        }
        View banner = view.findViewById(R.id.andromo_banner);
        if (banner != null) {
            banner.setVisibility(View.GONE);
        }
        TextView custom = (TextView) view.findViewById(R.id.custom_text);
        if (custom != null) {
            custom.setVisibility(View.GONE);
        }
        Analytics.isEnabled();
        View analyticsNotice = view.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            analyticsNotice.setVisibility(View.GONE);
        }
        // A null listener on OK means tapping it only dismisses the dialog.
        return new AlertDialog.Builder(contextWrapper).setTitle(title).setView(view).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }

    private static String getAppVersion(Context context) {
        // Starting empty means a NameNotFoundException gives the version line an empty value
        // instead of failing the dialog.
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }
}
