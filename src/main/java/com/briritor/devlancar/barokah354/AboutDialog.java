package com.briritor.devlancar.barokah354;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialog
{
    /**
     * Looks up this app's own package in the package manager and returns its versionName.
     */
    private static String getVersionName(Context context)
    {
        String versionName;
        try
        {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 128).versionName;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            // If the lookup throws NameNotFoundException, the empty string is returned, so the
            // version line shows its format text with an empty value instead of failing.
            versionName = "";
        }
        return versionName;
    }

    static AlertDialog createAboutDialog(Context context)
    {
        // The app name is the only format argument of the title resource.
        String title = context.getString(R.string.about_dialog_title, new Object[] {
            context.getString(R.string.app_name)
        });
        // The same themed context is used to inflate the view and, at the end, to create the
        // builder, so the frame and the content share R.style.AboutDialog.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        View dialogView = View.inflate(themedContext, R.layout.about_dialog, null);
        TextView versionView = (TextView)dialogView.findViewById(R.id.app_version);
        if(versionView != null)
            versionView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, new Object[] {
                getVersionName(context)
            })));
        TextView developerView = (TextView)dialogView.findViewById(R.id.app_developer);
        if(developerView != null)
        {
            developerView.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, new Object[] {
                "<b>Example Developer</b>"
            })));
            // The developer line is made visible explicitly, while the branding views further down
            // are set to GONE.
            developerView.setVisibility(View.VISIBLE);
        }
        TextView buildView = (TextView)dialogView.findViewById(R.id.build_version);
        if(buildView != null)
            buildView.setText(context.getString(R.string.about_dialog_build_version, new Object[] {
                "4.6.2/336"
            }));
        TextView copyrightView = (TextView)dialogView.findViewById(R.id.copyright);
        if(copyrightView != null)
            copyrightView.setText(context.getString(R.string.about_dialog_copyright, new Object[] {
                "2016"
            }));
        View separator = dialogView.findViewById(R.id.about_separator);
        if(separator != null)
            separator.setVisibility(View.VISIBLE);
        View aboutAndromo = dialogView.findViewById(R.id.about_andromo);
        if(aboutAndromo != null)
            aboutAndromo.setVisibility(View.GONE);
        View andromoLogo = dialogView.findViewById(R.id.andromo_logo);
        if(andromoLogo != null)
            andromoLogo.setVisibility(View.GONE);
        View andromoBanner = dialogView.findViewById(R.id.andromo_banner);
        if(andromoBanner != null)
            andromoBanner.setVisibility(View.GONE);
        TextView customText = (TextView)dialogView.findViewById(R.id.custom_text);
        if(customText != null)
            customText.setVisibility(View.GONE);
        AnalyticsInfo.get();
        View analyticsNotice = dialogView.findViewById(R.id.analytics_notice);
        if(analyticsNotice != null)
            analyticsNotice.setVisibility(View.GONE);
        // The OK button gets a null listener, so pressing it only closes the dialog.
        return (new AlertDialog.Builder(themedContext)).setTitle(title).setView(dialogView).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }
}
