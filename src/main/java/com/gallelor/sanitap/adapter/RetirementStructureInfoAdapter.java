/*
 * Feeds a `RecyclerView` with one row per entry of the structure's `infoGroups`. A group named
 * exactly "rette" is drawn by a cost holder, and every other group by a generic holder. The view
 * type from `getItemViewType` picks the holder class in `onCreateViewHolder`, and binding then
 * dispatches on that class.
 */
package com.gallelor.sanitap.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.gallelor.sanitap.view.view_holder.CostGroupInfoVH;
import com.gallelor.sanitap.view.view_holder.GenericGroupInfoVH;
import com.gallelor.sanitap.wrapper.retirement_structure.RetirementStructureInfo;

public class RetirementStructureInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * The view-type codes returned by `getItemViewType` and checked in `onCreateViewHolder`.
     */
    private static int GENERIC_TYPE = 0;
    private static int COST_TYPE = 1;

    private RetirementStructureInfo _info;
    private LayoutInflater _inflater;

    public RetirementStructureInfoAdapter(Context context, RetirementStructureInfo info)
    {
        _inflater = LayoutInflater.from(context);
        _info = info;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Any type other than `GENERIC_TYPE` gets a cost holder.
        return (viewType == GENERIC_TYPE) ? new GenericGroupInfoVH(_inflater, parent) : new CostGroupInfoVH(_inflater, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Chooses by the holder's class, which matches the view type because `onCreateViewHolder`
        // built it from that type.
        if(holder instanceof GenericGroupInfoVH)
        {
            GenericGroupInfoVH viewHolder = (GenericGroupInfoVH)holder;
            viewHolder.setInfo(_info.infoGroups.get(position));
        }
        else if(holder instanceof CostGroupInfoVH)
        {
            CostGroupInfoVH viewHolder = (CostGroupInfoVH)holder;
            viewHolder.setInfo(_info.infoGroups.get(position));
        }
    }

    @Override
    public int getItemCount()
    {
        return _info.infoGroups.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // A case-sensitive exact match, so "Rette" or " rette" fall back to the generic layout.
        return (_info.infoGroups.get(position).name.equals("rette")) ? COST_TYPE : GENERIC_TYPE;
    }
}
