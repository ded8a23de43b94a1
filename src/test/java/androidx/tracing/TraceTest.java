/*
 * Checks under Robolectric that each builder factory on Trace$$ExternalSyntheticApiModelOutline0
 * returns a builder whose built object gives back the value set on it. It also checks that the
 * listener cast returns the same object it gets, or throws when the object is of the wrong type.
 */
package androidx.tracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.adservices.measurement.WebTriggerParams;
import android.net.Uri;
import android.view.PixelCopy;
import android.webkit.TracingConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TraceTest {

    @Test
    public void platformBuildersAndTheListenerCast() {
        // One parsed URI serves the trigger, the trigger request and the source, so each
        // registration URI is compared with the same value.
        Uri uri = Uri.parse("https://example.test/register");
        assertEquals(TracingConfig.RECORD_CONTINUOUSLY, Trace$$ExternalSyntheticApiModelOutline0.createTracingConfigBuilder()
                .setTracingMode(TracingConfig.RECORD_CONTINUOUSLY).build().getTracingMode());
        assertEquals("sdk", Trace$$ExternalSyntheticApiModelOutline0.createGetTopicsRequestBuilder()
                .setAdsSdkName("sdk").build().getAdsSdkName());
        WebTriggerParams trigger = Trace$$ExternalSyntheticApiModelOutline0.createWebTriggerParamsBuilder(uri).build();
        assertEquals(uri, trigger.getRegistrationUri());
        // List.equals compares element by element, so the request must hold the same single
        // trigger that was passed in.
        assertEquals(Collections.singletonList(trigger), Trace$$ExternalSyntheticApiModelOutline0
                .createWebTriggerRegistrationRequestBuilder(Collections.singletonList(trigger), uri).build().getTriggerParams());
        assertEquals(uri, Trace$$ExternalSyntheticApiModelOutline0.createWebSourceParamsBuilder(uri).build().getRegistrationUri());
        // Nothing is set on this builder, so only a non-null build result is checked.
        assertNotNull(Trace$$ExternalSyntheticApiModelOutline0.createDeletionRequestBuilder().build());

        // An empty lambda is enough, since only identity through the cast is checked and no
        // callback is run.
        PixelCopy.OnPixelCopyFinishedListener listener = result -> { };
        assertSame(listener, Trace$$ExternalSyntheticApiModelOutline0.castToPixelCopyListener(listener));
        // A String is no PixelCopy listener, so the cast must throw ClassCastException instead of
        // returning it.
        assertThrows(ClassCastException.class, () -> Trace$$ExternalSyntheticApiModelOutline0.castToPixelCopyListener("not a listener"));
    }
}
