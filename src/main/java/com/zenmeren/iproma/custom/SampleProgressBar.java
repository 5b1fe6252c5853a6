package com.zenmeren.iproma.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zenmeren.iproma.R;
import com.zenmeren.iproma.model.Sample;

/**
 * Vista que da forma a una barra de progreso, para representar el estado de una muestra.
 *
 */

public class SampleProgressBar extends View{

    /**
     * Number of segments drawn in the default state.
     */
    private final int DEFAULT_BAR_STATUS_SEPARATORS = 11;
    private int mEmptyFillColor;
    private Paint mCompletedBarStatusPaint; //Paint para el color de completado.
    private Paint mEmptyBarStatusPaint; //Paint para el color vacío.
    private float mPercentageCompleted; // porcentaje completado
    /**
     * While true, onDraw draws separated segments instead of a fill based on the percentage.
     */
    private boolean isDefault;//Define si estamos en el estado inicial de la barra, para dibujar los segmentos

    /**
     * Constructores
     */
    public SampleProgressBar(Context context) {
        super(context);
        viewInit();
    }

    public SampleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewInit();
    }

    public SampleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewInit();
    }

    /**
     * Inicializar el Paint y color.
     */
    private void viewInit(){
        mEmptyFillColor = ContextCompat.getColor(getContext(), R.color.bar_sample_status_empty_color);
        mCompletedBarStatusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCompletedBarStatusPaint.setStyle(Paint.Style.FILL);
        // Must come after mCompletedBarStatusPaint is created, because it sets that paint's color.
        setDefaultBarStatus();
        mEmptyBarStatusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mEmptyBarStatusPaint.setStyle(Paint.Style.FILL);
        mEmptyBarStatusPaint.setColor(mEmptyFillColor);
    }

    /**
     * Dibuja el estado de la muestra a partir del valor de la variable {@code mPercentageCompleted}
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //Dibujar segmentos.
        if(isDefault){
            drawDefaultBarStatus(canvas);
        }else{
            //Porcentaje de completado respecto al total.
            float ancho = mPercentageCompleted*getMeasuredWidth();
            float height = getMeasuredHeight();
            //Pintar cuadrado con porcentaje completado.
            canvas.drawRect(0,0,ancho, height, mCompletedBarStatusPaint);
            //Pintar cuadrado vacío a partir del porcentaje completado.
            canvas.drawRect(ancho,0, getMeasuredWidth(), height, mEmptyBarStatusPaint);
        }
    }

    /**
     * Dibuja los segmentos hasta completar la barra.
     * @param canvas Canvas
     */
    private void drawDefaultBarStatus(Canvas canvas) {
        // Float division, so the segments fill the whole width: at 300px, each is about 27.27px.
        float totalSegmentSize = getMeasuredWidth() / (float) DEFAULT_BAR_STATUS_SEPARATORS;
        float height = getMeasuredHeight();
        float internalLeft = 0;
        float internalRight;
        for (int i = 0; i < DEFAULT_BAR_STATUS_SEPARATORS; i++) {
            // Each segment is filled for three quarters and left empty for the last quarter. With
            // 27px segments, 0–20.25 is filled and 20.25–27 is empty.
            internalRight = totalSegmentSize * (i + 1) - totalSegmentSize / 4;
            canvas.drawRect(internalLeft, 0, internalRight, height, mCompletedBarStatusPaint);
            canvas.drawRect(internalRight, 0, internalRight + totalSegmentSize/4, height, mEmptyBarStatusPaint);
            internalLeft = totalSegmentSize * (i + 1);
        }
    }

    /**
     * Inicializar el porcentaje de la barra, a partir del estado de la muestra.
     * @param sample Sample a consultar el estado.
     */
    public void initStatusBar(Sample sample){
        // Any status other than 1, 2 or 4 leaves the bar as it was, so a reused view can show a
        // previous sample's state.
        int status = sample.getStatus();
        switch (status){
            case Sample.STATUS_RECEIVED: // recibida
                setBarStatusValue(BarStatusValues.RECEIVED);
                break;
            case Sample.STATUS_ANALYZING: // analizando
                setBarStatusValue(BarStatusValues.ANALYZING);
                break;
            case Sample.STATUS_FINISHED: // finalizada
                setBarStatusValue(BarStatusValues.FINISHED);
                break;
        }
    }

    /** Ajustar el estado de la barra de progreso al estado inicial, sin completar nada;
     * siendo un estado simbólico, y representativo visualmente, de la no completitud.
     */
    public void setDefaultBarStatus(){
        this.isDefault = true;
        this.mPercentageCompleted = BarStatusValues.DEFAULT.mPercentage;
        int color = ContextCompat.getColor(getContext(), BarStatusValues.DEFAULT.mColor);
        this.mCompletedBarStatusPaint.setColor(color);
    }

    /**
     * Aplica la completitud de la SampleBar según los enumerados definidos y completando con el  color
     * apropiado.
     * @param newStatus el BarStatusValue a establecer.
     */
    public void setBarStatusValue(BarStatusValues newStatus){
        this.isDefault = newStatus == BarStatusValues.DEFAULT;
        mPercentageCompleted = newStatus.mPercentage;
        int color = ContextCompat.getColor(getContext(), newStatus.mColor);
        mCompletedBarStatusPaint.setColor(color);
    }

    /**
     * Actualizar el porcentaje al valor fraccional pasado por parámetro.
     * @param newPercentage float
     */
    public void setPercentageCompleted(float newPercentage){
        this.isDefault = false; //Si estabamos en el default ya podemos sustituirlo.
        this.mPercentageCompleted = newPercentage;
        //Volvemos a calcular el layout.
        requestLayout();
        invalidate();
    }

    /**
     * Setear el color de relleno de la barra sin tener que especificar el resto de parámetros.
     * @param color id del recurso de color
     */
    public void setFillColor(int color){
        // Leaves the default state too, so a call on a fresh bar draws a fill at the current
        // percentage (0) rather than the segments.
        this.isDefault = false;
        color = ContextCompat.getColor(getContext(), color);
        mCompletedBarStatusPaint.setColor(color);
    }

    /**
     * Saber si la barra está al 100%
     * @return boolean
     */
    public boolean isFinished(){
        // Exact float comparison; only a value set to exactly 1.0f counts.
        return mPercentageCompleted == BarStatusValues.FINISHED.mPercentage;
    }

    /**
     * Enumerado para controlar el estado
     */
    public enum BarStatusValues {
        /**
         * DEFAULT and RECEIVED share 0.0, and ANALYZING and PARAMETER_ALARM share 0.1; only the
         * color tells them apart. Colors are resource ids, resolved when applied.
         */
        DEFAULT(0.0f, R.color.bar_sample_status_default),
        RECEIVED(0.0f,R.color.bar_sample_status_received),
        ANALYZING(0.1f, R.color.bar_sample_status_analyzing),
        PARAMETER_ALARM(0.1f, R.color.bar_sample_status_alarm),
        FINISHED(1.0f, R.color.bar_sample_status_validated);

        public float mPercentage;
        public int mColor;

        BarStatusValues(float percentage, int color){
            this.mPercentage = percentage;
            this.mColor = color;
        }

    }
}
