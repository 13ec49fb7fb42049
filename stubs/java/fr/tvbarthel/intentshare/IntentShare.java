package fr.tvbarthel.intentshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stands in for IntentShare (not served): one ACTION_SEND intent with the given text, subject or
 * file, shown in the system share chooser; the mail, Twitter and Facebook bodies replace the text
 * for those apps.
 */
public class IntentShare {
    private final Context context;
    private final Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
    private final Bundle replacements = new Bundle();
    private String chooserTitle;

    private IntentShare(Context context) {
        this.context = context;
    }

    public static IntentShare with(Context context) {
        return new IntentShare(context);
    }

    public IntentShare chooserTitle(String title) {
        chooserTitle = title;
        return this;
    }

    public IntentShare text(String text) {
        send.putExtra(Intent.EXTRA_TEXT, text);
        return this;
    }

    public IntentShare mailSubject(String subject) {
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        return this;
    }

    public IntentShare file(String mimeType, Uri uri) {
        send.setType(mimeType).putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return this;
    }

    public IntentShare mailBody(String body) {
        return replaceText("com.google.android.gm", body);
    }

    public IntentShare twitterBody(String body) {
        return replaceText("com.twitter.android", body);
    }

    public IntentShare facebookBody(Uri link) {
        return replaceText("com.facebook.katana", link.toString());
    }

    private IntentShare replaceText(String packageName, String text) {
        Bundle extras = new Bundle();
        extras.putString(Intent.EXTRA_TEXT, text);
        replacements.putBundle(packageName, extras);
        return this;
    }

    public void deliver() {
        // The platform chooser applies the per-package replacements itself; IntentShare shows its
        // own chooser activity instead.
        Intent chooser = Intent.createChooser(send, chooserTitle).putExtra(Intent.EXTRA_REPLACEMENT_EXTRAS, replacements);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
