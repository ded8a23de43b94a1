/*
 * Static factories build framework request and configuration builders for tracing, topics, web
 * measurement registration and deletion, plus one cast, so callers reach these platform types only
 * through this class. No state is shared, so calls need no order; three methods have empty bodies.
 */
package androidx.tracing;

import android.adservices.measurement.DeletionRequest;
import android.adservices.measurement.WebSourceParams;
import android.adservices.measurement.WebTriggerParams;
import android.adservices.measurement.WebTriggerRegistrationRequest;
import android.adservices.topics.GetTopicsRequest;
import android.net.Uri;
import android.view.PixelCopy;
import android.webkit.TracingConfig;

import java.util.List;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    /**
     * The empty body does nothing, beyond the class initialization that the first call to any
     * static method here triggers.
     */
    public static void ensureLoaded() {
    }

    public static void warmUp() {
    }

    public static void warmUpSecond() {
    }

    public static TracingConfig.Builder createTracingConfigBuilder() {
        return new TracingConfig.Builder();
    }

    public static GetTopicsRequest.Builder createGetTopicsRequestBuilder() {
        return new GetTopicsRequest.Builder();
    }

    public static PixelCopy.OnPixelCopyFinishedListener castToPixelCopyListener(Object obj) {
        // A null argument is returned as null; a non-null object that is not a listener throws
        // ClassCastException.
        return (PixelCopy.OnPixelCopyFinishedListener) obj;
    }

    public static WebTriggerRegistrationRequest.Builder createWebTriggerRegistrationRequestBuilder(List webTriggerParams, Uri destination) {
        // The raw List and Uri pass unchanged to the framework constructor, which applies any
        // validation.
        return new WebTriggerRegistrationRequest.Builder(webTriggerParams, destination);
    }

    public static WebTriggerParams.Builder createWebTriggerParamsBuilder(Uri uri) {
        return new WebTriggerParams.Builder(uri);
    }

    public static WebSourceParams.Builder createWebSourceParamsBuilder(Uri uri) {
        return new WebSourceParams.Builder(uri);
    }

    public static DeletionRequest.Builder createDeletionRequestBuilder() {
        return new DeletionRequest.Builder();
    }
}
