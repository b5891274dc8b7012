/*
 * Binds the views of a trip-offer popup, colors them from a PopupConfig and fills them with one
 * trip at a time. The Builder supplies the config, the inflated root view, a Context and a
 * listener, and building looks up every view and applies the colors once. showTripPopup then
 * stores the current trip and wires accept and reject to the listener. It fills the texts and
 * optional rows, starts the countdown fill on the accept button and the turbo animations, and
 * loops an alert sound. cleanTrip and stopSound undo that per-trip state, and isShowingTrip
 * compares the stored trip's id.
 */
package com.dormeto.layout;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormeto.R;
import com.dormeto.listener.DormeToListener;
import com.dormeto.model.Trip;
import com.dormeto.model.config.PopupConfig;
import com.dormeto.utils.ImageDownload;
import com.dormeto.utils.Logger;
import com.dormeto.utils.Utils;

import java.io.IOException;
import java.util.Objects;

public class PopupManager {

    protected final PopupConfig popupConfig;
    protected final View popupView;
    /**
     * Set by showTripPopup and set to null by cleanTrip. The accept handler reads this field when
     * clicked, so it reports whichever trip is current at that moment.
     */
    protected Trip trip;
    protected TextView labelTripType, labelTripPayment, tripType, tripPayment, tripPrice;
    protected ImageView userImage, iconRocket, pulseImg;
    protected final Context context;
    protected final DormeToListener listener;
    protected ImageView closeIcon;
    protected TextView tripDescription, userName, userRating, tripOrigin, tripOriginDistance, tripDest, tripDestDistance, tripHasWaypoint,dynamicKmPrice, bonusText, bonusPrice,tripKmPrice,tripHourPrice;
    protected ImageView iconUserRating;
    protected Button acceptButton;
    protected LinearLayout boxPrice;
    protected ImageView startIcon;
    protected LinearLayout endIcon;
    protected RelativeLayout rootPopup;
    protected LinearLayout rootLayout;
    /**
     * Owned here: playSound replaces it and stopSound releases it and sets it to null, so at most
     * one player is held at a time.
     */
    protected MediaPlayer mediaPlayer;
    protected LinearLayout areaRisk,bonusWrapper;
    /**
     * Kept between trips so that animateRocket can cancel the previous bounce before starting a
     * new one.
     */
    private ObjectAnimator bounceAnimation;

    /**
     * Bounces the rocket 20 px down and back forever, one second each way, until the view is
     * cleared or the animator is cancelled. The previous trip's animator is cancelled first.
     */
    private void animateRocket() {
        if (bounceAnimation != null) {
            bounceAnimation.cancel();
        }
        // Definir a animação de translação (movimento vertical)
        bounceAnimation = ObjectAnimator.ofFloat(iconRocket, "translationY", 0f, 20f);
        // Animation.INFINITE and ValueAnimator.INFINITE are both -1, so the animator repeats
        // without end; REVERSE makes each odd cycle run from 20 back to 0.
        bounceAnimation.setRepeatCount(Animation.INFINITE);  // Repete infinitamente
        bounceAnimation.setRepeatMode(ObjectAnimator.REVERSE);  // Alterna entre subir e descer
        bounceAnimation.setDuration(1000);  // Duração da animação

        // Iniciar a animação
        bounceAnimation.start();
    }

    /**
     * Dims the pulse image to a quarter opacity, then runs the pulse and alpha animation resources
     * together. AnimationSet(true) makes both share the set's interpolator.
     */
    private void startPulse() {


        pulseImg.setAlpha(.25f);

        Animation pulse = AnimationUtils.loadAnimation(context,R.anim.pulse);

        Animation alpha = AnimationUtils.loadAnimation(context,R.anim.alpha);


        AnimationSet animationSet = new AnimationSet(true);

        animationSet.addAnimation(pulse);

        animationSet.addAnimation(alpha);

        pulseImg.startAnimation(animationSet);
    }

    /**
     * Called once, from the constructor. Every id looked up here must exist in popupView, since
     * findViewById returns null for a missing id and the following color call would then throw.
     */
    private void configViews() {

        rootPopup = popupView.findViewById(R.id.popup_background);

        rootPopup.setBackgroundColor(popupConfig.getBackgroundColor());

        closeIcon = popupView.findViewById(R.id.close_popup);

        closeIcon.setColorFilter(popupConfig.getPrimaryColor());

        iconRocket = popupView.findViewById(R.id.icon_rocket);

        iconRocket.setColorFilter(popupConfig.getPrimaryColor());

        tripDescription = popupView.findViewById(R.id.trip_description);

        tripDescription.setTextColor(popupConfig.getPrimaryColor());

        tripHasWaypoint = popupView.findViewById(R.id.trip_waypoint);

        userImage = popupView.findViewById(R.id.user_photo);

        userName = popupView.findViewById(R.id.user_name);

        userName.setTextColor(popupConfig.getTextColor());

        userRating = popupView.findViewById(R.id.user_rating);

        userRating.setTextColor(popupConfig.getTextColor());

        iconUserRating = popupView.findViewById(R.id.icon_user_rating);

        iconUserRating.setColorFilter(popupConfig.getPrimaryColor());

        labelTripType = popupView.findViewById(R.id.label_trip_type);

        labelTripType.setTextColor(popupConfig.getTextColor());

        tripType = popupView.findViewById(R.id.trip_type);

        tripType.setTextColor(popupConfig.getTextColor());

        labelTripPayment = popupView.findViewById(R.id.label_trip_payment);

        labelTripPayment.setTextColor(popupConfig.getTextColor());

        tripPayment = popupView.findViewById(R.id.trip_payment);

        tripPayment.setTextColor(popupConfig.getTextColor());

        tripPrice = popupView.findViewById(R.id.trip_price);

        tripPrice.setTextColor(popupConfig.getButtonTextColor());

        tripPrice.setBackgroundColor(popupConfig.getPrimaryColor());

        tripOrigin = popupView.findViewById(R.id.trip_origin);

        tripOrigin.setTextColor(popupConfig.getTextColor());

        tripOriginDistance = popupView.findViewById(R.id.trip_origin_distance);

        tripOriginDistance.setTextColor(popupConfig.getTextColor());

        tripDest = popupView.findViewById(R.id.trip_dest);

        tripDest.setTextColor(popupConfig.getTextColor());

        tripDestDistance = popupView.findViewById(R.id.trip_dest_distance);

        tripDestDistance.setTextColor(popupConfig.getTextColor());

        acceptButton = popupView.findViewById(R.id.button_accept);

        // The lightened primary color is also the background layer that setupAcceptButtonAnimation
        // and cleanTrip put back, so the button looks the same before the countdown starts.
        acceptButton.setBackgroundColor(Utils.lightenColor(popupConfig.getPrimaryColor()));

        acceptButton.setTextColor(popupConfig.getButtonTextColor());

        startIcon = popupView.findViewById(R.id.icon_start);

        startIcon.setColorFilter(popupConfig.getPrimaryColor());

        endIcon = popupView.findViewById(R.id.icon_end);

        endIcon.setBackgroundColor(popupConfig.getPrimaryColor());

        rootLayout = popupView.findViewById(R.id.root_layout);

        pulseImg = popupView.findViewById(R.id.pulse_img);

        pulseImg.setColorFilter(popupConfig.getPrimaryColor());

        areaRisk = popupView.findViewById(R.id.trip_area_risk);

        dynamicKmPrice = popupView.findViewById(R.id.dynamic_price);

        dynamicKmPrice.setTextColor(popupConfig.getButtonTextColor());

        tripKmPrice = popupView.findViewById(R.id.km_price);

        tripKmPrice.setTextColor(popupConfig.getButtonTextColor());

        tripHourPrice = popupView.findViewById(R.id.hour_price);

        tripHourPrice.setTextColor(popupConfig.getButtonTextColor());

        bonusWrapper = popupView.findViewById(R.id.bonus_wrap);

        bonusText = popupView.findViewById(R.id.bonus_text);

        bonusText.setTextColor(popupConfig.getTextColor());

        bonusPrice = popupView.findViewById(R.id.bonus_price);

        bonusPrice.setTextColor(popupConfig.getPrimaryColor());

        boxPrice = popupView.findViewById(R.id.box_price);

        boxPrice.setBackgroundColor(popupConfig.getPrimaryColor());

        // Uses rootLayout's measured height at construction time. This is zero unless the view was
        // measured before build, and it is not recomputed for later trips.
        ViewGroup.LayoutParams layoutParams = rootPopup.getLayoutParams();

        layoutParams.height = rootLayout.getMeasuredHeight();

        rootPopup.setLayoutParams(layoutParams);

    }

    /**
     * Returns false when no trip is current, for example after cleanTrip; otherwise it checks
     * whether the given id matches the stored trip's id.
     */
    public boolean isShowingTrip(int tripId) {
        Logger.log("Removendo corrida do tripId" + tripId);

        if (trip == null) {
            return false;
        }

        Logger.log("Trip para comparacao" + trip.idTrip);

        return trip.idTrip == tripId;
    }

    /**
     * Looks the origin and destination views up again and resets them to the config text color. It
     * leaves the areaRisk row's visibility unchanged.
     */
    public void colorAreaRisk() {
        tripOrigin = popupView.findViewById(R.id.trip_origin);

        tripOrigin.setTextColor(popupConfig.getTextColor());

        tripDest = popupView.findViewById(R.id.trip_dest);

        tripDest.setTextColor(popupConfig.getTextColor());
    }

    /**
     * Only an exact empty string hides the bonus row. Any other value, including null, shows the
     * row with that value as the price.
     */
    public void showBonus(Trip trip) {

        if (Objects.equals(trip.getBonus(), "")) {
            bonusWrapper.setVisibility(View.GONE);
            bonusPrice.setText("");
        } else {
            bonusWrapper.setVisibility(View.VISIBLE);
            bonusPrice.setText(trip.getBonus());
        }
    }

    /**
     * A non-empty value gets a fixed prefix, so "1,80" is shown as "KM/R$ 1,80". An empty value
     * hides the view and clears it.
     */
    public void showKmPrice(Trip trip) {
        Logger.log("km MONEY" + trip.getKmMoney());

        if (Objects.equals(trip.getKmMoney(), "")) {
            tripKmPrice.setVisibility(View.GONE);
            tripKmPrice.setText("");
        } else {
            tripKmPrice.setVisibility(View.VISIBLE);
            tripKmPrice.setText("KM/R$ " + trip.getKmMoney());
        }
    }

    /**
     * Clears both price texts but leaves their visibility as it was; the next showKmPrice and
     * showHourPrice calls decide visibility again.
     */
    public void cleanDataBoxPrice() {
        tripKmPrice.setText("");
        tripHourPrice.setText("");
        Logger.log("clean data box price");

    }

    /**
     * Unlike showKmPrice, an empty value only hides the view without clearing its text;
     * cleanDataBoxPrice does the clearing. A value of "45,00" is shown as "Hora R$ 45,00".
     */
    public void showHourPrice(Trip trip) {
        Logger.log("hour MONEY" + trip.getHourMoney());

        if (Objects.equals(trip.getHourMoney(), "")) {
            tripHourPrice.setVisibility(View.GONE);
        } else {
            tripHourPrice.setVisibility(View.VISIBLE);
            tripHourPrice.setText("Hora R$ " + trip.getHourMoney());
        }
    }

    /**
     * Drops the current trip and swaps the countdown layer background back for the plain lightened
     * color. Sound is stopped separately, through stopSound.
     */
    public void cleanTrip() {
        this.trip = null;
        acceptButton.setBackgroundColor(Utils.lightenColor(popupConfig.getPrimaryColor()));
        cleanDataBoxPrice();
        colorAreaRisk();

    }

    /**
     * The trip must be stored first, because setupAcceptButtonAnimation reads timeLimitToAccept
     * from the field.
     */
    public void showTripPopup(Trip trip) {
        this.trip = trip;

        acceptButton.setOnClickListener(view -> {
            listener.onPopupAcceptTrip(this.trip);
        });

        setupAcceptButtonAnimation();

        // This lambda captures the parameter rather than the field, so reject reports the trip it
        // was set up for even after cleanTrip.
        closeIcon.setOnClickListener(view -> listener.onPopupRejectTrip(trip));

        // Loads the passenger photo through the config's URL builder, with the bundled avatar as
        // placeholder and fallback, and a corner radius of 25.
        new ImageDownload.Builder()
                .setImageView(userImage)
                .setContext(context)
                .setUrl(popupConfig.getUrlUserPhoto(trip.getUserPhoto()))
                .setError(R.drawable.avatar)
                .setPlaceholder(R.drawable.avatar)
                .appIcon(R.drawable.avatar)
                .radius(25)
                .build()
                .loadImage();

        tripDescription.setText(trip.getTripDescription());
        userName.setText(trip.getUserName());
        userRating.setText(trip.getUserRating());
        tripType.setText(trip.getTripType());
        tripPayment.setText(trip.getTripPayment());
        tripPrice.setText(trip.getTripPrice());
        tripOrigin.setText(trip.getOrigin());
        tripOriginDistance.setText(trip.getOriginEstimate());
        tripDest.setText(trip.getDestination());
        tripDestDistance.setText(trip.getDestinationEstimate());


        // The label is pluralised by count: 1 gives "+1 parada" and 3 gives "+3 paradas". Zero or
        // a negative count hides the label.
        if (trip.getHasTripWayPoints() > 0) {
            tripHasWaypoint.setVisibility(View.VISIBLE);

            int hasTripWayPoint = trip.getHasTripWayPoints();

            tripHasWaypoint.setText("+" + hasTripWayPoint + " parada" + (hasTripWayPoint > 1 ? "s" : ""));
        } else {
            tripHasWaypoint.setVisibility(View.GONE);
        }

        // The multiplier badge is shown for any value except the exact empty string.
        if (!Objects.equals(trip.getTripMultiplier(), "")) {
            dynamicKmPrice.setVisibility(View.VISIBLE);
            dynamicKmPrice.setText(trip.getTripMultiplier());
        } else {
            dynamicKmPrice.setVisibility(View.GONE);
        }

        showBonus(trip);
        showKmPrice(trip);

        showHourPrice(trip);

        // The trip decides area risk given the origin and destination text views, and only the
        // risk row's visibility follows from its answer.
        if (trip.getHasAreaRisk(tripOrigin, tripDest)) {
            areaRisk.setVisibility(View.VISIBLE);
        } else {
            areaRisk.setVisibility(View.GONE);
        }


        // Turbo trips show the rocket and start both the pulse and the bounce; other trips only
        // hide the rocket.
        if (trip.isTurbo()) {
            iconRocket.setVisibility(View.VISIBLE);

            animateTrip();

        } else {
            iconRocket.setVisibility(View.GONE);
        }

        // Sound starts last, after all views are filled.
        playSound();

    }

    private void animateTrip() {
        startPulse();

        animateRocket();
    }

    /**
     * Loops an alert while the popup is shown. With no configured sound the bundled whistle plays
     * at once; otherwise the configured source is prepared asynchronously and starts when ready.
     * The previous player is stopped and released first.
     */
    private void playSound() {
        stopSound();

        try {
            // With no configured source, MediaPlayer.create returns an already prepared player, so
            // start can be called at once.
            if (this.popupConfig.sound == null) {

                mediaPlayer = MediaPlayer.create(context, R.raw.whistle);

                mediaPlayer.setLooping(true);

                mediaPlayer.start();
            } else {
                mediaPlayer = new MediaPlayer();

                //Tells that you will want to play an audio file
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                mediaPlayer.setDataSource(this.popupConfig.sound);

                mediaPlayer.setLooping(true);

                //Helps in handling network related calls
                mediaPlayer.prepareAsync();

                mediaPlayer.setOnPreparedListener(mp -> {
                    //Method called when the media file is ready for playback
                    mediaPlayer.start();

                });
            }
        } catch (IOException e) {
            // An IOException from setDataSource is only logged. The unprepared player stays in the
            // field until the next stopSound releases it.
            Logger.log("error in load sound", e);
        }
    }

    /**
     * Stops and releases the current player. Errors are logged rather than thrown, since stop on a
     * player that is not yet prepared raises IllegalStateException; the player is released anyway.
     */
    public void stopSound() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            Logger.log("error in stop sound", e);
        } finally {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

    }

    /**
     * Builds a two-layer background for the accept button: a lightened track with the full primary
     * color clipped over it, anchored left and clipped horizontally. The progress layer sweeps
     * across while the offer can still be accepted.
     */
    private void setupAcceptButtonAnimation() {

        int lightenColor = Utils.lightenColor(popupConfig.getPrimaryColor());

        int progressColor = popupConfig.getPrimaryColor();

        // Definir o drawable de fundo com a cor clareada
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable.setColor(lightenColor);

        // Definir o drawable de progresso com a cor mais intensa
        GradientDrawable progressDrawable = new GradientDrawable();
        progressDrawable.setShape(GradientDrawable.RECTANGLE);
        progressDrawable.setColor(progressColor);

        // Usar ClipDrawable para mostrar a animação de progresso
        ClipDrawable clipDrawable = new ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        // Combinar ambos os drawables em um LayerDrawable
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{backgroundDrawable, clipDrawable});
        acceptButton.setBackground(layerDrawable);

        // Criar a animação de progresso
        ObjectAnimator buttonColorAnimator = ObjectAnimator.ofInt(
                layerDrawable.findDrawableByLayerId(layerDrawable.getId(1)),
                "level",
                0, 10000  // Nível de progresso de 0 a 10000
        );

        // timeLimitToAccept is in seconds as text, so "15" gives a 15000 ms sweep. A non-numeric
        // value makes parseInt throw NumberFormatException.
        buttonColorAnimator.setDuration(Integer.parseInt(trip.timeLimitToAccept) * 1000);  // Duração da animação
        buttonColorAnimator.start();
    }

    /**
     * Copies the builder's values and then runs configViews. popupView and popupConfig must be set
     * before build, because configViews uses both right away.
     */
    private PopupManager(Builder builder) {
        this.popupConfig = builder.popupConfig;
        this.popupView = builder.popupView;
        this.context = builder.context;
        this.listener = builder.listener;
        configViews();
    }

    /**
     * Each setter stores one value and returns the builder for chaining. Nothing is validated
     * until the constructor runs.
     */
    public static final class Builder {
        private PopupConfig popupConfig;
        private View popupView;
        private Context context;
        private DormeToListener listener;

        public Builder() {
        }

        public PopupManager build() {
            return new PopupManager(this);
        }

        public Builder popupConfig(PopupConfig popupConfig) {
            this.popupConfig = popupConfig;
            return this;
        }

        public Builder popupView(View val) {
            popupView = val;
            return this;
        }

        public Builder context(Context val) {
            context = val;
            return this;
        }

        public Builder listener(DormeToListener val) {
            listener = val;
            return this;
        }
    }

}
