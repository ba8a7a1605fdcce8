/*
 * Shows a caption-and-value row for one Info entry. Each constructor inflates the same layout into
 * the frame and binds its two text views. setInfo then fills them from the entry's caption and
 * first value.
 */
package com.gallelor.sanitap.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallelor.sanitap.R;
import com.gallelor.sanitap.wrapper.retirement_structure.RetirementStructureInfo;

public class GenericInfoView extends FrameLayout
{
    @BindView(R.id.txt_caption)
    TextView _txtCaption;

    @BindView(R.id.txt_value)
    TextView _txtValue;
    
    public GenericInfoView(Context context)
    {
        super(context);

        init();
    }

    public GenericInfoView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        init();
    }

    public GenericInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        init();
    }

    public GenericInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    /**
     * Inflating with this as root attaches the layout's views to the frame, so binding must follow
     * inflation or the text view fields stay unset.
     */
    private void init()
    {
        View view = inflate(getContext(), R.layout.view_generic_info, this);
        ButterKnife.bind(this, view);
    }

    /**
     * Only values[0] is shown, through toString; an empty list leaves the value text as an earlier
     * call set it.
     */
    public void setInfo(RetirementStructureInfo.InfoGroup.Info info)
    {
        _txtCaption.setText(info.caption);

        if (info.values.size() > 0)
            _txtValue.setText(info.values.get(0).toString());
    }
}
