/*
 * Shows one category of DTH channels as a list of rows, each with a name and a logo. onCreateView
 * reads the channel list from the fragment arguments and wraps it in the inner adapter. It also
 * attaches a fallback view, which the list shows while it has no rows. The adapter inflates a
 * provider row for each position. It loads the logo URL with Glide, or sets a placeholder drawable
 * directly when the logo string is empty.
 */
package app.evvania.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fennotro.recharge.evvania.DTHChannelDetails;

import in.srplus.R;

import java.util.ArrayList;

/**
 * listView and channelDetails are assigned in onCreateView and are null until that runs.
 */
public class DthChannelFragment extends Fragment {
    public static final int defaultPosition = 0;
    public ListView listView;
    public ArrayList<DTHChannelDetails> channelDetails;

    /**
     * Adapter over the list passed in. It keeps the context and the row layout id so getView can
     * inflate a row for each position.
     */
    public final class DthChannelAdapter extends ArrayAdapter<DTHChannelDetails> {
        public final Context context;
        public final int layoutResId;
        public final ArrayList<DTHChannelDetails> channels;

        public DthChannelAdapter(@NonNull Context context, ArrayList<DTHChannelDetails> channels) {
            super(context, R.layout.provider_view, channels);
            this.context = context;
            layoutResId = R.layout.provider_view;
            this.channels = channels;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(layoutResId, null);
            ImageView operatorImage = view.findViewById(R.id.operator_image);
            TextView operatorName = view.findViewById(R.id.tvOperator);
            DTHChannelDetails channelDetail = channels.get(position);
            operatorName.setText(channelDetail.getChannelname());
            String logo = channelDetail.getLogo();
            try {
                // A null logo throws at this call. The catch below swallows that exception, so the
                // row keeps whatever image its layout declares.
                if (!logo.equals("")) {
                    // DiskCacheStrategy.ALL caches both the downloaded and the transformed image.
                    // The placeholder drawable shows until the logo arrives.
                    com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
                    ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(context).load(logo).placeholder(R.drawable.background_7))
                            .apply(options).into(operatorImage);
                } else {
                    operatorImage.setImageResource(R.drawable.background_7);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // The fragment must be created with arguments that hold a serializable channel list under
        // the key "channelDetailsList".
        assert bundle != null;
        channelDetails = (ArrayList<DTHChannelDetails>)bundle.getSerializable("channelDetailsList");
        View view = inflater.inflate(R.layout.fragment_adis_d_t_h_channel, container, false);
        listView = view.findViewById(R.id.lvPlans);
        DthChannelAdapter adapter = new DthChannelAdapter(requireContext(), channelDetails);
        listView.setAdapter(adapter);
        @SuppressLint("InflateParams")
        View v = getLayoutInflater().inflate(R.layout.empty_layout, null);
        // setEmptyView only toggles visibility, so the empty view must already be attached. It is
        // added to the list's parent in this fragment's view with the list's layout params.
        ((ViewGroup) listView.getParent()).addView(v, listView.getLayoutParams());
        listView.setEmptyView(v);
        return view;
    }
}
