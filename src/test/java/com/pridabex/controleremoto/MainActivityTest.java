/*
 * Robolectric tests that drive MainActivity the way the launcher opens it, with a device address
 * in the intent. The helpers read the private btSocket field and its shadow socket: enviado reads
 * what the app wrote to the output sink, and recebe feeds the input side and pumps the main
 * looper. fala clicks the voice button and answers the recognition request. Each test builds a
 * fresh controller, so a test picks how far the lifecycle runs: create, start or full setup. The
 * adapter is switched on before each test.
 */
package com.pridabex.controleremoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String ENDERECO = "00:11:22:33:AA:BB";

    /**
     * With the adapter on, only the test that turns it off has to deal with the enable request.
     */
    @Before
    public void ligaBluetooth() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The remote as the launcher opens it: with the tapped device's address. */
    private static ActivityController<MainActivity> controle() {
        // The controller starts no lifecycle step, so each test calls create, start or setup as
        // far as it needs.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, ENDERECO);
        return Robolectric.buildActivity(MainActivity.class, intent);
    }

    private static ShadowBluetoothSocket socket(MainActivity activity) {
        // Reads the field by name, so renaming it breaks these helpers only at run time. The field
        // must already hold a socket, which the tests ensure by running at least onStart.
        return Shadow.extract(ReflectionHelpers.getField(activity, "btSocket"));
    }

    /** What the app has written to the module so far. */
    private static String enviado(MainActivity activity) throws IOException {
        InputStream sink = socket(activity).getOutputStreamSink();
        // available() counts the bytes written and not yet read. Reading consumes them, so a later
        // call would return only newer output; each test reads once, at the end.
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return new String(bytes);
    }

    private static void fala(MainActivity activity, String frase) {
        activity.findViewById(R.id.btn).performClick();
        // The click must start a recognition for result; its action and prompt are checked before
        // an answer is given.
        ShadowActivity.IntentForResult pedido = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, pedido.intent.getAction());
        assertEquals("Diga o comando", pedido.intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
        // A second candidate is supplied, so output from it would show if the activity looked past
        // the first result.
        Intent resultado = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList(frase, "outra")));
        // Delivers the result synchronously with the request's own code, as if the recognizer had
        // returned.
        shadowOf(activity).receiveResult(pedido.intent, Activity.RESULT_OK, resultado);
    }

    @Test
    public void onStartConnectsToTheAddressAndOnStopClosesTheLink() {
        // Only create and start are run, so the connection must be made by onStart, not by
        // onResume.
        ActivityController<MainActivity> controle = controle().create().start();
        BluetoothSocket socket = ReflectionHelpers.getField(controle.get(), "btSocket");
        assertTrue(socket.isConnected());

        controle.stop();
        assertFalse(socket.isConnected());
    }

    @Test
    public void keypadSendsEachButtonsCommand() throws IOException {
        MainActivity activity = controle().setup().get();
        // The expected output follows this order, with each command prefixed by an asterisk. For
        // example, button10 sends *0 and button21 sends *mute.
        int[] teclas = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
                R.id.button6, R.id.button7, R.id.button8, R.id.button9, R.id.button10,
                R.id.button11, R.id.button12, R.id.button13, R.id.button14, R.id.button15,
                R.id.button16, R.id.button17, R.id.button18, R.id.button19, R.id.button20,
                R.id.button21};
        for (int tecla : teclas) {
            activity.findViewById(tecla).performClick();
        }
        assertEquals("*1*2*3*4*5*6*7*8*9*0*vol+*vol-*ch+*ch-*ok*voltar*musica*sair*pwrTV*pwr*mute",
                enviado(activity));
    }

    @Test
    public void spokenPhrasesOfSeveralLanguagesSendTheirCommands() throws IOException {
        MainActivity activity = controle().setup().get();
        // The expected output pairs these in order: mais volume gives *vol+, more channel gives
        // *ch+, stumm gives *mute, apagar decoder gives *pwr and ritorno gives *voltar.
        for (String frase : new String[]{"mais volume", "more channel", "stumm", "apagar decoder", "ritorno"}) {
            fala(activity, frase);
        }
        // A cancelled recognition sends nothing, not the last phrase again
        activity.findViewById(R.id.btn).performClick();
        // A cancel with null data must add nothing after *voltar.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals("*vol+*ch+*mute*pwr*voltar", enviado(activity));
    }

    @Test
    public void aSpokenChannelSendsEachDigitFollowedByANewline() throws IOException {
        MainActivity activity = controle().setup().get();
        // Unlike a keypad press, a spoken channel is split into digits, each sent as its own
        // command followed by a newline: 45 becomes *4 and *5.
        fala(activity, "canales 45");
        assertEquals("*4\n*5\n", enviado(activity));
    }

    @Test
    public void anUnknownPhraseSendsNothing() throws IOException {
        MainActivity activity = controle().setup().get();
        fala(activity, "bom dia");
        // Nothing written leaves available() at zero, so the read yields an empty string.
        assertEquals("", enviado(activity));
    }

    @Test
    public void withoutASpeechRecognizerAToastSaysSo() {
        MainActivity activity = controle().setup().get();
        // Set after setup so it affects only the click. With it on, starting an intent that no
        // activity resolves throws, which should lead to the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.btn).performClick();
        assertEquals("Reconhecimento de voz não suportado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bluetoothThatIsOffIsAskedToTurnOnAndNoAdapterIsReported() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Create alone is enough, since the enable request is expected from onCreate with request
        // code 1.
        MainActivity activity = controle().create().get();
        ShadowActivity.IntentForResult pedido = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, pedido.intent.getAction());
        assertEquals(1, pedido.requestCode);

        // With Bluetooth reported as unsupported, a second controller's onCreate must show the
        // toast.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        controle().create();
        assertEquals("Esse dispositivo não suporta Bluetooth", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedWriteReportsTheBrokenLinkAndClosesTheRemote() throws IOException {
        MainActivity activity = controle().setup().get();
        // Closing the pipe's read side makes the next write on the socket throw an IOException.
        // The *ok press below then has to report the failure and finish the activity.
        socket(activity).getOutputStreamSink().close();
        activity.findViewById(R.id.button15).performClick();
        assertEquals("Falha na conexão", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void incomingDataIsGatheredUpToTheTildeThenCleared() throws Exception {
        MainActivity activity = controle().setup().get();
        // The builder is read once and kept by reference, so recebe sees it change as the handler
        // appends.
        StringBuilder recebido = ReflectionHelpers.getField(activity, "recDataString");
        recebe(activity, "ab", recebido, "ab");
        // After c~d the builder is expected to be empty: the tilde clears everything gathered, and
        // the d that follows in the same chunk is not kept either.
        recebe(activity, "c~d", recebido, "");
    }

    /** Feeds the module's text to ConnectedThread and waits until the handler has gathered it. */
    private static void recebe(MainActivity activity, String texto, StringBuilder recebido, String esperado)
            throws Exception {
        // The background reader picks these bytes up, and its handler runs on the main looper.
        socket(activity).getInputStreamFeeder().write(texto.getBytes());
        // Polls for up to 500 rounds of 10 ms, about 5 seconds, idling the main looper each round
        // so queued handler messages run. It stops early on a match; otherwise the assert shows
        // the last text seen.
        for (int i = 0; i < 500 && !recebido.toString().equals(esperado); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(esperado, recebido.toString());
    }

    @Test
    public void theBannerGoesIntoThePropagandaArea() {
        MainActivity activity = controle().setup().get();
        LinearLayout propaganda = activity.findViewById(R.id.propaganda);
        // The banner is expected as the first child of the propaganda layout.
        assertTrue(propaganda.getChildAt(0) instanceof AdView);
    }
}
