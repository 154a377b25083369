/*
 * Each start shows the bubble if it is not there yet and rebuilds the REST client, plus a socket
 * client, a Firestore client or both as the connection flags ask, all reporting back to this
 * service. Client callbacks only post tasks to mainHandler. A trip available starts a REST search,
 * and its result becomes the card. Withdrawal, accept and reject results close the card, and
 * accept also opens the app. The window, card and client fields are changed by these main-thread
 * tasks. onDestroy drops pending tasks before removing windows and clients. Subclasses supply the
 * Config.
 */
package com.dormeto.bubble;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormeto.api.FirestoreClient;
import com.dormeto.api.RestClient;
import com.dormeto.api.SocketClient;
import com.dormeto.listener.DormeToListener;
import com.dormeto.model.Config;
import com.dormeto.model.Trip;
import com.dormeto.model.config.ConnectionConfig;
import com.dormeto.utils.ImageDownload;
import com.dormeto.utils.Logger;
import com.dormeto.utils.SoundDownloader;
import com.google.gson.Gson;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows the floating bubble over other apps and, when a trip is offered to the driver, the trip
 * card with Aceitar and Recusar. It is the listener of the trip clients, which each start creates
 * anew from getConfig(). The clients may call it from any thread; the screen changes on the main
 * thread.
 */
public abstract class FloatingBubbleService extends Service implements DormeToListener {

    /**
     * Bound to the main looper, so every task posted here runs where views may be changed.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WindowManager windowManager;
    private View bubbleView;
    /**
     * Null when no card is shown; removeWindow skips null views.
     */
    private View cardView;
    /**
     * Kept with the card so that onTripRemoved closes the card only for the trip it shows.
     */
    private Trip cardTrip;
    private RestClient restClient;
    private SocketClient socketClient;
    private FirestoreClient firestoreClient;

    /**
     * Read again at each start, at each trip search for driverId, and for each card's driverId and
     * soundUrl, so those calls use the config current at that moment.
     */
    protected abstract Config getConfig();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any start command arrives; every window added or removed goes through it.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Shows the bubble once, then replaces the clients with those of the current config. With no
     * connectionConfig the bubble connects nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated starts keep a single bubble window while still rebuilding the clients below.
        if (bubbleView == null) {
            showBubble();
        }
        // Old clients are stopped before new ones are built, so a replaced socket or Firestore
        // listener no longer calls back into this service.
        disconnect();
        Config config = getConfig();
        ConnectionConfig connectionConfig = config.connectionConfig;
        // With no connectionConfig all client fields stay null, and onTripAvailable then searches
        // nothing.
        if (connectionConfig != null) {
            restClient = new RestClient.Builder()
                    .connectionConfig(connectionConfig)
                    .userId(config.userId)
                    .listener(this)
                    .build();
            // Both flags may be true; both clients then report to the same listener.
            if (connectionConfig.enableSocket) {
                socketClient = new SocketClient.Builder()
                        .driverId(config.driverId)
                        .userId(config.userId)
                        .connectionConfig(connectionConfig)
                        .listener(this)
                        .build();
                socketClient.searchTrip(config.driverId);
            }
            if (connectionConfig.enableFirestore) {
                firestoreClient = new FirestoreClient.Builder()
                        .context(this)
                        .driverId(config.driverId)
                        .listener(this)
                        .build();
                firestoreClient.start();
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending task, so no posted callback touches windows or
        // clients after destruction.
        mainHandler.removeCallbacksAndMessages(null);
        closeCard();
        removeWindow(bubbleView);
        bubbleView = null;
        disconnect();
        super.onDestroy();
    }

    private void disconnect() {
        if (socketClient != null) {
            socketClient.disconnect();
        }
        if (firestoreClient != null) {
            firestoreClient.finish();
        }
        // The REST client has nothing to stop here and is only dropped.
        restClient = null;
        socketClient = null;
        firestoreClient = null;
    }

    @Override
    public void onTripAvailable() {
        mainHandler.post(() -> {
            // Checked inside the task, since disconnect may have run between the callback and this
            // task.
            if (restClient != null) {
                // For driver 7 the body is {"driverId":"7"}.
                restClient.searchTrip(toJson(Collections.singletonMap("driverId", getConfig().driverId)));
            }
        });
    }

    @Override
    public void onTripRemoved(int idTrip) {
        mainHandler.post(() -> {
            // A withdrawal for any other trip leaves the shown card alone.
            if (cardTrip != null && cardTrip.idTrip == idTrip) {
                closeCard();
            }
        });
    }

    @Override
    public void onSearchTripApiResult(Trip trip) {
        // showCard replaces any card already shown.
        mainHandler.post(() -> showCard(trip));
    }

    @Override
    public void onAcceptTripApiResult() {
        mainHandler.post(() -> {
            closeCard();
            openApp();
        });
    }

    @Override
    public void onRejectTripApiResult() {
        mainHandler.post(this::closeCard);
    }

    @Override
    public void onUpdateLocation(double latitude, double longitude) {
        // A bubble does not follow the driver's location.
    }

    private void showBubble() {
        ImageView bubble = new ImageView(this);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.rgb(21, 101, 192));
        bubble.setBackground(background);
        bubble.setImageResource(getApplicationInfo().icon);
        bubble.setPadding(dp(8), dp(8), dp(8), dp(8));
        bubble.setContentDescription("DormeTo");
        bubble.setOnClickListener(v -> openApp());
        // A 56 dp square; at density 2.0 that is 112 px, placed 120 dp (240 px) down from the
        // top-left corner.
        WindowManager.LayoutParams params = overlayParams(dp(56), dp(56));
        params.gravity = Gravity.TOP | Gravity.START;
        params.y = dp(120);
        windowManager.addView(bubble, params);
        bubbleView = bubble;
    }

    private void showCard(Trip trip) {
        // Closing first keeps at most one card window.
        closeCard();
        cardTrip = trip;
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(Color.WHITE);
        card.setPadding(dp(16), dp(16), dp(16), dp(16));

        // Every row is added even when hidden, so children keep fixed positions: the customer row
        // is always the card's third child.
        addRow(card, trip.getTripDescription(), true).setTextColor(Color.rgb(230, 81, 0));
        addRow(card, trip.getTripType(), true);

        LinearLayout customer = new LinearLayout(this);
        customer.setGravity(Gravity.CENTER_VERTICAL);
        ImageView photo = new ImageView(this);
        customer.addView(photo, new LinearLayout.LayoutParams(dp(48), dp(48)));
        LinearLayout names = new LinearLayout(this);
        names.setOrientation(LinearLayout.VERTICAL);
        names.setPadding(dp(8), 0, 0, 0);
        addRow(names, trip.getUserName(), true);
        addRow(names, trip.getUserRating(), trip.enableQuanityClientTrip);
        customer.addView(names);
        card.addView(customer);

        addRow(card, trip.getTripPrice(), trip.enablePrice).setTextSize(22);
        addRow(card, trip.getBonus(), trip.enablePrice);
        addRow(card, trip.getTripMultiplier(), trip.enablePrice);
        String kmMoney = trip.getKmMoney();
        String hourMoney = trip.getHourMoney();
        // An empty amount yields an empty text, which addRow hides, instead of a lone unit suffix.
        addRow(card, kmMoney.isEmpty() ? "" : kmMoney + " por km", trip.enablePrice);
        addRow(card, hourMoney.isEmpty() ? "" : hourMoney + " por hora", trip.enablePrice);
        addRow(card, trip.getTripPayment(), trip.enablePayment);
        TextView origin = addRow(card, "Origem: " + trip.getOrigin(), trip.enableOrigin);
        addRow(card, trip.getOriginEstimate(), trip.enableDistanceDriverClient);
        TextView destination = addRow(card, "Destino: " + trip.getDestination(), trip.enableDestination);
        addRow(card, trip.getDestinationEstimate(), trip.enableEstimativeDriverClient);
        int wayPoints = trip.getHasTripWayPoints();
        // 0 hides the row, 1 shows "1 parada" and 3 shows "3 paradas".
        addRow(card, wayPoints == 0 ? "" : wayPoints + (wayPoints == 1 ? " parada" : " paradas"), true);
        boolean areaRisk = trip.getHasAreaRisk(origin, destination);
        // When false the text is empty, so the red row is gone.
        addRow(card, areaRisk ? "Área de risco" : "", true).setTextColor(Color.RED);

        LinearLayout buttons = new LinearLayout(this);
        // LinkedHashMap keeps idTrip before driverId, for example {"idTrip":60,"driverId":"7"};
        // one map serves both buttons.
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("idTrip", trip.idTrip);
        answer.put("driverId", getConfig().driverId);
        addButton(buttons, "Recusar", Color.rgb(198, 40, 40), v -> restClient.rejectTrip(toJson(answer)));
        // A click only sends the request; the card closes when the matching API result arrives
        // through the listener.
        addButton(buttons, "Aceitar", Color.rgb(46, 125, 50), v -> restClient.acceptTrip(toJson(answer)));
        card.addView(buttons);

        int icon = getApplicationInfo().icon;
        String photoUrl = trip.getUserPhoto();
        new ImageDownload.Builder()
                .setContext(this)
                .setImageView(photo)
                .setUrl(photoUrl.isEmpty() ? null : photoUrl)
                .appIcon(icon)
                .setPlaceholder(icon)
                .setError(icon)
                .radius(dp(24))
                .build()
                .loadImage();

        // Full screen width, the height of its content, centred.
        WindowManager.LayoutParams params = overlayParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        windowManager.addView(card, params);
        cardView = card;
        // The alert sound is fetched anew for each card; playAlert ignores a null file.
        new SoundDownloader(this).download(getConfig().soundUrl, this::playAlert);
    }

    private void closeCard() {
        removeWindow(cardView);
        cardView = null;
        cardTrip = null;
    }

    private void playAlert(File sound) {
        if (sound == null) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(sound.getPath());
            // On normal completion the player releases itself; on any setup error the catch
            // releases it.
            player.setOnCompletionListener(MediaPlayer::release);
            player.prepare();
            player.start();
        } catch (Exception e) {
            player.release();
            Logger.log("Erro ao tocar o alerta de viagem", e);
        }
    }

    private void openApp() {
        // Null when the package has no launcher activity, in which case nothing opens.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            // NEW_TASK is needed to start an activity from a service; SINGLE_TOP and CLEAR_TOP
            // bring back an existing instance instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    private TextView addRow(LinearLayout parent, String text, boolean enabled) {
        TextView row = new TextView(this);
        row.setText(text);
        row.setTextColor(Color.rgb(33, 33, 33));
        row.setTextSize(16);
        // Shown only when enabled and non-empty; GONE rows take no space but remain children of
        // the parent.
        row.setVisibility(enabled && !text.isEmpty() ? View.VISIBLE : View.GONE);
        parent.addView(row);
        return row;
    }

    private void addButton(LinearLayout parent, String text, int color, View.OnClickListener onClick) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(color);
        button.setOnClickListener(onClick);
        // Zero width with weight 1 makes the buttons split the row equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(dp(4), dp(8), dp(4), 0);
        parent.addView(button, params);
    }

    private void removeWindow(View view) {
        if (view != null) {
            windowManager.removeView(view);
        }
    }

    private WindowManager.LayoutParams overlayParams(int width, int height) {
        return new WindowManager.LayoutParams(width, height,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
    }

    private int dp(int value) {
        // Scales by screen density and rounds: dp(56) at density 2.75 is 154 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private static String toJson(Map<String, ?> body) {
        return new Gson().toJson(body);
    }
}
