/*
 * Turns the phone into a Bluetooth remote control. Taps on on-screen keys and recognised speech
 * phrases become short text commands starting with "*", which are written to an RFCOMM socket.
 * onCreate binds the keys, loads a banner ad, installs a main-thread Handler and checks the
 * adapter. onStart then takes a MAC address from the launching Intent, connects, and starts a
 * ConnectedThread, which onStop ends by closing the socket. The reader thread passes incoming text
 * to the Handler, which buffers it until a "~" arrives, and speech results return through
 * onActivityResult, where fixed phrases in several languages map to the same commands as the keys.
 */
package com.pridabex.controleremoto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

/**
 * Suppresses lint's newer-API warnings for the whole activity, including the inner
 * ConnectedThread.
 */
@SuppressLint("NewApi")
public class MainActivity extends Activity {

    /**
     * Passed to createRfcommSocketToServiceRecord, so the remote module has to advertise a service
     * with this UUID for the socket to connect.
     */
    private static final UUID BTMODULEUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); // SPP UUID service

    /**
     * Lets onActivityResult tell the speech result apart from the enable-Bluetooth prompt, which
     * uses request code 1.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;

    /**
     * One field per remote key; each key's click handler writes a fixed command through
     * mConnectedThread.
     */
    private Button btn_0, btn_1, btn_2, btn_3, btn_4, btn_5, btn_6, btn_7, btn_8, btn_9, btn_vMais, btn_vMenos, btn_chMais, btn_chMenos, btn_ok, btn_voltar, btn_musica, btn_sair, btn_ligarTV, btn_ligarNet, btn_mudo, btn_falar;


    /**
     * Message.what value used by ConnectedThread.run when it posts received text, and checked by
     * the Handler; both sides must use the same value.
     */
    final int handlerState = 0; //used to identify handler message
    /**
     * Created in onCreate on the main thread, so handleMessage runs on the UI thread even though
     * the messages are sent from the reader thread.
     */
    Handler bluetoothIn;

    /**
     * Stays null on a device without Bluetooth, and checkBTState then finishes the activity.
     */
    private BluetoothAdapter btAdapter = null;
    /**
     * Replaced on each onStart and closed in onStop.
     */
    private BluetoothSocket btSocket = null;
    /**
     * Accumulates received fragments until a "~" terminator arrives; only the Handler touches it,
     * so all access is on the main thread.
     */
    private StringBuilder recDataString = new StringBuilder();

    /**
     * Null until the first successful connection in onStart; the command keys and voice commands
     * all write through it.
     */
    private ConnectedThread mConnectedThread;

    /**
     * Latest top speech recognition result, matched against the phrase table in onActivityResult.
     */
    String resultado;

    // String for MAC address
    private static String address;

    /**
     * Banner built in code and added to the container found by R.id.propaganda.
     */
    AdView banner1;
    LinearLayout layout;

    /**
     * Called when the activity is first created.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The ids do not follow key order: button10 is the 0 key, and button11 to button21 are
        // volume, channel, ok, back, music, exit, power and mute.
        btn_1 = findViewById(R.id.button1);
        btn_2 = findViewById(R.id.button2);
        btn_3 = findViewById(R.id.button3);
        btn_4 = findViewById(R.id.button4);
        btn_5 = findViewById(R.id.button5);
        btn_6 = findViewById(R.id.button6);
        btn_7 = findViewById(R.id.button7);
        btn_8 = findViewById(R.id.button8);
        btn_9 = findViewById(R.id.button9);
        btn_0 = findViewById(R.id.button10);
        btn_vMais = findViewById(R.id.button11);
        btn_vMenos = findViewById(R.id.button12);
        btn_chMais = findViewById(R.id.button13);
        btn_chMenos = findViewById(R.id.button14);
        btn_ok = findViewById(R.id.button15);
        btn_voltar = findViewById(R.id.button16);
        btn_musica = findViewById(R.id.button17);
        btn_sair = findViewById(R.id.button18);
        btn_ligarTV = findViewById(R.id.button19);
        btn_ligarNet = findViewById(R.id.button20);
        btn_mudo = findViewById(R.id.button21);
        btn_falar = findViewById(R.id.btn);

        /************** ADmob **************/

        layout = findViewById(R.id.propaganda);
        // The ad view is created and configured in code rather than inflated from the layout.
        banner1 = new AdView(this);
        banner1.setAdUnitId("ca-app-pub-0000000000000000/0000000000");// Insere o Id
        banner1.setAdSize(AdSize.BANNER);// Seta o tamanho da propaganda
        // The emulator is registered as a test device, so ads requested on it are served as test
        // ads.
        AdRequest request = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        layout.addView(banner1);// Coloca o banner na tela

        banner1.loadAd(request);// Carrega novo banner

        btn_falar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // This click only starts recognition; the command itself is sent later, from
                // onActivityResult.
                promptSpeechInput();
            }
        });


        btn_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A digit key sends "*" followed by the digit, so btn_7 writes "*7"; unlike spoken
                // channel digits, no "\n" follows.
                mConnectedThread.write("*" + 1);
            }
        });

        btn_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mConnectedThread.write("*" + 2);
            }
        });

        btn_3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mConnectedThread.write("*" + 3);
            }
        });

        btn_4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mConnectedThread.write("*" + 4);
            }
        });

        btn_5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mConnectedThread.write("*" + 5);
            }
        });

        btn_6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mConnectedThread.write("*" + 6);
            }
        });

        btn_7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mConnectedThread.write("*" + 7);
            }
        });

        btn_8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mConnectedThread.write("*" + 8);
            }
        });

        btn_9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mConnectedThread.write("*" + 9);
            }
        });

        btn_0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mConnectedThread.write("*" + 0);
            }
        });

        btn_vMais.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each non-digit key writes one fixed command, and the voice table in
                // onActivityResult reuses the same strings, so a change here should be made there
                // as well.
                mConnectedThread.write("*vol+");
            }
        });

        btn_vMenos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mConnectedThread.write("*vol-");
            }
        });

        btn_chMais.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mConnectedThread.write("*ch+");
            }
        });

        btn_chMenos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mConnectedThread.write("*ch-");
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mConnectedThread.write("*ok");
            }
        });

        btn_musica.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mConnectedThread.write("*musica");
            }
        });

        btn_voltar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mConnectedThread.write("*voltar");
            }
        });

        btn_sair.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mConnectedThread.write("*sair");
            }
        });

        btn_ligarTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // There are two power commands: "*pwrTV" for this key and "*pwr" for btn_ligarNet,
                // which the voice table pairs with the decoder phrases.
                mConnectedThread.write("*pwrTV");
            }
        });

        btn_ligarNet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mConnectedThread.write("*pwr");
            }
        });

        btn_mudo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mConnectedThread.write("*mute");
            }
        });

        bluetoothIn = new Handler() {
            public void handleMessage(Message msg) {
                // Collects the text posted by ConnectedThread.run and treats everything up to a
                // "~" as one complete message; fragments "12" and then "3~" give "123".
                if (msg.what == handlerState) {										//if message is what we want
                    String readMessage = (String) msg.obj;                                                                // msg.arg1 = bytes from connect thread
                    recDataString.append(readMessage);                                    //keep appending to string until ~
                    int endOfLineIndex = recDataString.indexOf("~");                    // determine the end-of-line
                    // A "~" in the first position also ends the data, so the buffer is emptied
                    // and does not keep growing.
                    if (endOfLineIndex >= 0) {                                            // a ~ was received
                        // Only the text before the first "~" is taken, so a buffer of "abc~" gives
                        // "abc".
                        String dataInPrint = recDataString.substring(0, endOfLineIndex);    // extract string
                        int dataLength = dataInPrint.length();							//get length of data received
                        // The whole buffer is emptied, not only the part up to the "~".
                        recDataString.delete(0, recDataString.length());					//clear all string data
                    }
                }
            }
        };
        // Must be set before checkBTState and before onStart, which calls getRemoteDevice on it.
        btAdapter = BluetoothAdapter.getDefaultAdapter();        // get Bluetooth adapter
        checkBTState();

    }

    /**
     * Opens the platform speech recognizer in free-form mode with the device's default locale; the
     * phrase comes back in onActivityResult under REQ_CODE_SPEECH_INPUT.
     */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Diga o comando");
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            // On a device with no activity for speech recognition, the user only sees a short
            // toast.
            Toast.makeText(getApplicationContext(),
                    "Reconhecimento de voz não suportado",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            switch (requestCode) {
                case REQ_CODE_SPEECH_INPUT: {
                    // When the result is not OK or carries no data, nothing is sent, so the
                    // previous phrase is not sent again.
                    if (resultCode == RESULT_OK && null != data) {

                        ArrayList<String> result = data
                                .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        // Only the first recognition result is matched; the other alternatives in
                        // the list are ignored.
                        resultado = result.get(0);
                    } else {
                        return;
                    }
                    break;

                }
            }
            // Matching is exact and case-sensitive, so "power TV" and "power tv" are listed
            // separately. A phrase with no case here sends nothing, but can still be handled as a
            // channel request below.
            switch (resultado) {
                case "mais volume":
                    mConnectedThread.write("*vol+");
                    break;
                case "mehr volumen":
                    mConnectedThread.write("*vol+");
                    break;
                case "plus de volume":
                    mConnectedThread.write("*vol+");
                    break;
                case "più volume":
                    mConnectedThread.write("*vol+");
                    break;
                case "more volume":
                    mConnectedThread.write("*vol+");
                    break;
                case "más volumen":
                    mConnectedThread.write("*vol+");
                    break;
                case "menos volume":
                    mConnectedThread.write("*vol-");
                    break;
                case "less volume":
                    mConnectedThread.write("*vol-");
                    break;
                case "moins de volume":
                    mConnectedThread.write("*vol-");
                    break;
                case "minore volume":
                    mConnectedThread.write("*vol-");
                    break;
                case "weniger volumen":
                    mConnectedThread.write("*vol-");
                    break;
                case "menos volumen":
                    mConnectedThread.write("*vol-");
                    break;
                case "plus canal":
                    mConnectedThread.write("*ch+");
                    break;
                case "mais canal":
                    mConnectedThread.write("*ch+");
                    break;
                case "more channel":
                    mConnectedThread.write("*ch+");
                    break;
                case "mehr-Kanal":
                    mConnectedThread.write("*ch+");
                    break;
                case "más canales":
                    mConnectedThread.write("*ch+");
                    break;
                case "altro canale":
                    mConnectedThread.write("*ch+");
                    break;
                case "menos canal":
                    mConnectedThread.write("*ch-");
                    break;
                case "moins canal":
                    mConnectedThread.write("*ch-");
                    break;
                case "less channel":
                    mConnectedThread.write("*ch-");
                    break;
                case "weniger kanal":
                    mConnectedThread.write("*ch-");
                    break;
                case "menos canales":
                    mConnectedThread.write("*ch-");
                    break;
                case "meno di canale":
                    mConnectedThread.write("*ch-");
                    break;
                // The decoder phrases send "*pwr", the same command as btn_ligarNet.
                case "power decoder":
                    mConnectedThread.write("*pwr");
                    break;
                case "desligar decoder":
                    mConnectedThread.write("*pwr");
                    break;
                case "apagar decoder":
                    mConnectedThread.write("*pwr");
                    break;
                case "décodeur off":
                    mConnectedThread.write("*pwr");
                    break;
                case "decoder off":
                    mConnectedThread.write("*pwr");
                    break;
                case "off decoder":
                    mConnectedThread.write("*pwr");
                    break;
                case "power TV":
                    mConnectedThread.write("*pwrTV");
                    break;
                case "power tv":
                    mConnectedThread.write("*pwrTV");
                    break;
                case "TV potere":
                    mConnectedThread.write("*pwrTV");
                    break;
                case "tv potere":
                    mConnectedThread.write("*pwrTV");
                    break;
                case "hors TV":
                    mConnectedThread.write("*pwrTV");
                    break;
                case "hors tv":
                    mConnectedThread.write("*pwrTV");
                    break;
                case "desligar TV":
                    mConnectedThread.write("*pwrTV");
                    break;
                case "desligar tv":
                    mConnectedThread.write("*pwrTV");
                    break;
                case "off TV":
                    mConnectedThread.write("*pwrTV");
                    break;
                case "off tv":
                    mConnectedThread.write("*pwrTV");
                    break;
                case "fuera TV":
                    mConnectedThread.write("*pwrTV");
                    break;
                case "fuera tv":
                    mConnectedThread.write("*pwrTV");
                    break;
                // Mute, music, exit and back phrases each map to the command string of the
                // matching on-screen key.
                case "stumm":
                    mConnectedThread.write("*mute");
                    break;
                case "mudo":
                    mConnectedThread.write("*mute");
                    break;
                case "muet":
                    mConnectedThread.write("*mute");
                    break;
                case "mute":
                    mConnectedThread.write("*mute");
                    break;
                case "muto":
                    mConnectedThread.write("*mute");
                    break;
                case "música":
                    mConnectedThread.write("*musica");
                    break;
                case "music":
                    mConnectedThread.write("*musica");
                    break;
                case "musique":
                    mConnectedThread.write("*musica");
                    break;
                case "Musik":
                    mConnectedThread.write("*musica");
                    break;
                case "sair":
                    mConnectedThread.write("*sair");
                    break;
                case "exit":
                    mConnectedThread.write("*sair");
                    break;
                case "verlassen":
                    mConnectedThread.write("*sair");
                    break;
                case "sortie":
                    mConnectedThread.write("*sair");
                    break;
                case "uscita":
                    mConnectedThread.write("*sair");
                    break;
                case "salir":
                    mConnectedThread.write("*sair");
                    break;
                case "voltar":
                    mConnectedThread.write("*voltar");
                    break;
                case "back":
                    mConnectedThread.write("*voltar");
                    break;
                case "regreso":
                    mConnectedThread.write("*voltar");
                    break;
                case "ritorno":
                    mConnectedThread.write("*voltar");
                    break;
                case "retour":
                    mConnectedThread.write("*voltar");
                    break;
                case "rückkehr":
                    mConnectedThread.write("*voltar");
                    break;
            }
            // A spoken channel number is sent digit by digit
            if (resultado.startsWith("canal") || resultado.startsWith("channel") || resultado.startsWith("canales") || resultado.startsWith("kanal") || resultado.startsWith("canale")) {
                // The digits start after the space that follows the channel word, so "canal 12"
                // and "canales 12" both give "12".
                String canal = resultado.substring(resultado.indexOf(" ") + 1, resultado.length());
                // Each character after the space is sent as "*" plus that character, then "\n",
                // then a half-second pause. For "canal 12" the writes are "*1", "\n", a 500 ms
                // pause, "*2", "\n" and another 500 ms pause.
                for (int i = 0; i < canal.length(); i++) {
                    mConnectedThread.write("*" + canal.charAt(i));
                    mConnectedThread.write("\n");
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Creates a secure RFCOMM socket but does not connect it; the connection happens later, in
     * connect() within onStart.
     */
    private BluetoothSocket createBluetoothSocket(BluetoothDevice device) throws IOException {
        return device.createRfcommSocketToServiceRecord(BTMODULEUUID);
        //creates secure outgoing connecetion with BT device using UUID
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        // Runs each time the activity becomes visible, so every return to the foreground builds a
        // new socket and reader thread from the MAC address in the launching Intent.
        super.onStart();

        //Get MAC address from DeviceListActivity via intent
        Intent intent = getIntent();

        //Get the MAC address from the DeviceListActivty via EXTRA
        address = intent.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);

        //create device and set the MAC address
        BluetoothDevice device = btAdapter.getRemoteDevice(address);

        try {
            // If creation fails, the remote closes, as btSocket would be null on the first start.
            btSocket = createBluetoothSocket(device);
        } catch (IOException e) {
            // finish() followed by return stops onStart before any connect is attempted.
            Toast.makeText(getBaseContext(), "Socket creation failed", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Establish the Bluetooth socket connection.
        try {
            // connect() blocks until the link is up or fails, and here it is called on the main
            // thread.
            btSocket.connect();
        } catch (IOException e) {
            // A failed connect is reported and closes the remote, as a failed write does.
            Toast.makeText(getBaseContext(), "Falha na conexão", Toast.LENGTH_LONG).show();
            finish();
            try {
                // Releases the socket after the failed connect; any error from close is ignored.
                btSocket.close();
            } catch (IOException e2) {
            }
            return;
        }
        // A new ConnectedThread replaces the previous one on every onStart that connects.
        mConnectedThread = new ConnectedThread(btSocket);
        // Starting the thread begins the blocking read loop that feeds bluetoothIn.
        mConnectedThread.start();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closing the socket also makes the reader thread's blocked read throw IOException, which
        // ends its loop; the next onStart creates a new thread.
        try {
            //Don't leave Bluetooth sockets open when leaving activity
            if (btSocket != null) {
                btSocket.close();
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    //Checks that the Android device Bluetooth is available and prompts to be turned on if off
    private void checkBTState() {
        // A device without Bluetooth gets a message, and the remote closes before onStart runs.
        if (btAdapter == null) {
            Toast.makeText(getBaseContext(), "Esse dispositivo não suporta Bluetooth", Toast.LENGTH_LONG).show();
            finish();
        } else {
            // No action is needed when Bluetooth is already on.
            if (btAdapter.isEnabled()) {
            } else {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 1 identifies this prompt, which keeps it distinct from
                // REQ_CODE_SPEECH_INPUT.
                startActivityForResult(enableBtIntent, 1);
            }
        }
    }

    //create new class for connect thread
    public class ConnectedThread extends Thread {
        /**
         * Both streams are taken once from the socket; writes from the UI thread and reads from
         * run() share the same connection.
         */
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;

        //creation of the connect thread
        public ConnectedThread(BluetoothSocket socket) {
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            try {
                //Create I/O streams for connection
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
            }
            // Assigning through temporaries lets the final fields be set exactly once even when
            // the try block throws, in which case a field stays null.
            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }


        /**
         * Loops until a read throws IOException, for example after onStop closes the socket; each
         * successful read is decoded and posted to bluetoothIn, tagged with handlerState and with
         * the byte count in arg1.
         */
        public void run() {
            byte[] buffer = new byte[256];
            int bytes;

            // Keep looping to listen for received messages
            while (true) {
                try {
                    // Blocks until input is available and returns how many of the 256 buffer bytes
                    // were filled.
                    bytes = mmInStream.read(buffer);            //read bytes from input buffer
                    // Only the filled part of the buffer is decoded, using the platform default
                    // charset; a reply longer than 256 bytes arrives as several fragments, which
                    // the Handler joins.
                    String readMessage = new String(buffer, 0, bytes);
                    // Send the obtained bytes to the UI Activity via handler
                    bluetoothIn.obtainMessage(handlerState, bytes, -1, readMessage).sendToTarget();
                } catch (IOException e) {
                    break;
                }
            }
        }
        //write method
        public void write(String input) {
            // Encodes with the platform default charset; write adds no terminator of its own.
            byte[] msgBuffer = input.getBytes();           //converts entered String into bytes
            try {
                // Called on the UI thread by every key and voice handler, so the blocking write
                // also runs there.
                mmOutStream.write(msgBuffer);                //write bytes over BT connection via outstream
            } catch (IOException e) {
                //if you cannot write, close the application
                Toast.makeText(getBaseContext(), "Falha na conexão", Toast.LENGTH_LONG).show();
                // A failed write closes the activity, and onStop then closes the socket as the
                // activity finishes.
                finish();

            }
        }

    }


}
