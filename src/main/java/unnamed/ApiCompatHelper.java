/*
 * Groups static one-line wrappers around platform APIs: rounded-corner lookup on WindowInsets,
 * construction and setters of ContentInfo.Builder, Notification and action builder options, and an
 * OutcomeReceiver cast. Each method makes a single call and returns its result or nothing; there
 * is no shared state.
 */
package unnamed;

import android.app.Notification;
import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.os.OutcomeReceiver;
import android.view.ContentInfo;
import android.view.RoundedCorner;
import android.view.WindowInsets;

public abstract class ApiCompatHelper {
    public static RoundedCorner getTopLeftCorner(WindowInsets windowInsets) {
        // Position 0 is RoundedCorner.POSITION_TOP_LEFT.
        return windowInsets.getRoundedCorner(0);
    }

    public static RoundedCorner getTopRightCorner(WindowInsets windowInsets) {
        // Position 1 is RoundedCorner.POSITION_TOP_RIGHT.
        return windowInsets.getRoundedCorner(1);
    }

    public static void setSource(ContentInfo.Builder builder, int source) {
        builder.setSource(source);
    }

    public static void setForegroundBehavior(Notification.Builder builder, int behavior) {
        builder.setForegroundServiceBehavior(behavior);
    }

    public static OutcomeReceiver asOutcomeReceiver(Object outcomeReceiver) {
        // Throws ClassCastException for objects that are not OutcomeReceiver; null passes through
        // as null.
        return (OutcomeReceiver) outcomeReceiver;
    }

    public static void setAuthRequired(Notification.Action.Builder builder, boolean required) {
        builder.setAuthenticationRequired(required);
    }

    public static ContentInfo.Builder createContentInfoBuilderFrom(ContentInfo contentInfo) {
        // The new builder starts with the given ContentInfo's clip, source, flags, link and
        // extras.
        ContentInfo.Builder builder = new ContentInfo.Builder(contentInfo);
        return builder;
    }

    public static ContentInfo.Builder createContentInfoBuilder(ClipData clipData, int contentSource) {
        // The clip and source are required up front; other fields are added with the setters
        // below.
        ContentInfo.Builder builder = new ContentInfo.Builder(clipData, contentSource);
        return builder;
    }

    public static void setClip(ContentInfo.Builder builder, ClipData clipData) {
        builder.setClip(clipData);
    }

    public static void setExtras(ContentInfo.Builder builder, Bundle extras) {
        builder.setExtras(extras);
    }

    public static void setLinkUri(ContentInfo.Builder builder, Uri linkUri) {
        builder.setLinkUri(linkUri);
    }

    public static void setContentFlags(ContentInfo.Builder builder, int contentFlags) {
        // Replaces any flags already on the builder rather than combining with them.
        builder.setFlags(contentFlags);
    }

    /**
     * Does nothing and returns immediately.
     */
    public static void noOp() {
    }
}
