/*
 * Shows a caption plus value text that a button toggles between a fixed collapsed height and full
 * height. setInfo joins all values into the text, and setExpanded resizes it and relabels the
 * button. After layout, any text under four lines gets the toggle area hidden and is fully
 * expanded.
 */
package com.gallelor.sanitap.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gallelor.sanitap.R;
import com.gallelor.sanitap.support.utils.Utils;
import com.gallelor.sanitap.wrapper.retirement_structure.RetirementStructureInfo;

public class TextInfoView extends FrameLayout
{
    @BindView(R.id.txt_caption)
    TextView _txtCaption;

    @BindView(R.id.txt_value)
    TextView _txtValue;

    @BindView(R.id.btn_show_more)
    Button _btnShowMore;

    @BindView(R.id.lay_show_more)
    ViewGroup _layShowMore;

    private Runnable _runnable;
    private Handler _handler;

    private boolean _isExpanded;

    /**
     * Field initializers run before the constructor body, so this is set before init or any layout
     * uses it.
     */
    private final int collpsedHeight = Utils.dpToPixel(52);

    public TextInfoView(Context context)
    {
        super(context);

        init();
    }

    public TextInfoView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        init();
    }

    public TextInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        init();
    }

    public TextInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    @OnClick(R.id.btn_show_more)
    public void OnClick(View sender)
    {
        setExpanded(!_isExpanded);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        // Short texts need no "show more" toggle: hide it and show the whole text
        if(_txtValue.getLineCount() < 4)
            _handler.postDelayed(_runnable, 1L);
    }

    private void init()
    {
        View view = inflate(getContext(), R.layout.view_text_info, this);
        ButterKnife.bind(this, view);

        // Bound to the main looper, so the posted task runs on the UI thread.
        _handler = new Handler(Looper.getMainLooper());
        _runnable = new Runnable()
        {
            @Override
            public void run()
            {
                _layShowMore.setVisibility(View.GONE);
                setExpanded(true);
            }
        };
    }

    public void setInfo(RetirementStructureInfo.InfoGroup.Info info)
    {
        String value = "";

        // For example, values "a" and "b" build "a\nb\n", and trimming the last character gives
        // "a\nb".
        for (Object element : info.values)
        {
            value += element.toString() + '\n';
        }

        if (value.length() > 0)
            value = value.substring(0, value.length() - 1);

        // An empty list, or a single value that prints as empty, leaves nothing here and clears
        // both texts.
        if (value.length() > 0)
        {
            _txtCaption.setText(info.caption);
            _txtValue.setText(value);
        }
        else
        {
            _txtCaption.setText(null);
            _txtValue.setText(null);
        }
    }

    public void setExpanded(boolean expanded)
    {
        // The cast requires the value text's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)_txtValue.getLayoutParams();

        if (expanded)
        {
            params.height = LayoutParams.WRAP_CONTENT;
            _btnShowMore.setText("Mostra di meno");
        }
        else
        {
            params.height = collpsedHeight;
            _btnShowMore.setText("Mostra di piu");
        }
        // Setting the params back is what triggers the relayout with the new height.
        _txtValue.setLayoutParams(params);
        _isExpanded = expanded;
    }
}
