/*
 * Binds a list of MCard records to a RecyclerView in which each card is itself a vertical list of
 * styled rows. Every card is drawn from one shared template given as JSON. On each bind,
 * ViewHolder.initData parses the template and pairs the card's items with its styles by index. A
 * nested MultiTypeAdapter then picks a text or image view for each row from the style's type. Each
 * card's toolbar menu reports edit and delete through OnOperationListener, together with the
 * card's current adapter position.
 */
package com.mibenia.duang.ui.mcard;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibenia.duang.R;
import com.mibenia.duang.data.CardItemStyle;
import com.mibenia.duang.data.CardTemplate;
import com.mibenia.duang.db.MCard;
import com.mibenia.duang.db.MCardItem;
import com.mibenia.duang.provider.CardImageStyleProvider;
import com.mibenia.duang.provider.CardTextStyleProvider;
import com.mibenia.duang.view.cardgallery.CardAdapterHelper;

import java.util.List;

import me.drakeet.multitype.ClassLinker;
import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * 卡片适配器
 */

public class MCardAdapter extends RecyclerView.Adapter<MCardAdapter.ViewHolder> {
    private Context mContext;
    private List<MCard> mCardList;
    private String templateJson;
    private OnOperationListener onOperationListener;

    private CardAdapterHelper cardAdapterHelper = new CardAdapterHelper();
    /**
     * Keeps a reference to cardList, so changes the caller makes to that list appear once the
     * caller notifies this adapter.
     */
    public MCardAdapter(Context context, List<MCard> cardList, String templateJson, OnOperationListener onOperationListener) {
        mContext = context;
        mCardList = cardList;
        this.templateJson = templateJson;
        this.onOperationListener = onOperationListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mcard, parent, false);
        cardAdapterHelper.onCreateViewHolder(parent, view);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        viewHolder.initData(mCardList.get(position));
        // The listener is replaced on every bind. The position is read at click time through
        // getAdapterPosition, so it stays correct after rows move. Returning false marks the menu
        // event as not consumed.
        viewHolder.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int itemPosition = viewHolder.getAdapterPosition();
                switch (menuItem.getItemId()) {
                    case R.id.action_edit:
                        if (onOperationListener != null) {
                            onOperationListener.onEdit(itemPosition);
                        }
                        break;
                    case R.id.action_delete:
                        if (onOperationListener != null) {
                            onOperationListener.onDelete(itemPosition);
                        }
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCardList.size();
    }

    /**
     * Non-static, so each holder reads the adapter's mContext and templateJson. Its nested adapter
     * and items list live as long as the holder and are refilled by initData on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView rvCard;
        private Toolbar toolbar;

        private MultiTypeAdapter multiTypeAdapter;
        private Items items;

        public ViewHolder(View itemView) {
            super(itemView);

            rvCard = (RecyclerView) itemView.findViewById(R.id.rv_card);
            toolbar = (Toolbar) itemView.findViewById(R.id.toolbar);
            toolbar.inflateMenu(R.menu.card_item_menu);

            rvCard.setLayoutManager(new LinearLayoutManager(mContext));

            items = new Items();

            //注册多个item
            multiTypeAdapter = new MultiTypeAdapter();

            CardTextStyleProvider cardTextStyleProvider = new CardTextStyleProvider(mContext,false,false);
            CardImageStyleProvider cardImageStyleProvider = new CardImageStyleProvider(mContext,false);
            // Both binders are registered for CardItemStyle; type 0 maps to text, 1 to image, and
            // any other value also to text.
            multiTypeAdapter.register(CardItemStyle.class)
                    .to(
                            cardTextStyleProvider,
                            cardImageStyleProvider)
                    .withClassLinker(new ClassLinker<CardItemStyle>() {
                        @Override
                        public Class<? extends ItemViewBinder<CardItemStyle, ?>> index(int position, CardItemStyle cardItemStyle) {
                            //返回对应视图
                            switch (cardItemStyle.type) {
                                case 0:
                                    return CardTextStyleProvider.class;
                                case 1:
                                    return CardImageStyleProvider.class;
                                default:
                                    return CardTextStyleProvider.class;
                            }
                        }
                    });

            multiTypeAdapter.setItems(items);

            rvCard.setAdapter(multiTypeAdapter);
        }

        public void initData(MCard mCard) {
            // Cleared first because a recycled holder still holds the rows of the card it showed
            // before.
            items.clear();
            List<MCardItem> mCardItemList = mCard.getMCardItemList();
            //解析模板并组装
            if (!TextUtils.isEmpty(templateJson)) {
                // The template is parsed again on every bind, so each card gets its own
                // CardItemStyle objects, and setting content below does not carry over between
                // cards.
                CardTemplate cardTemplate = JSON.parseObject(templateJson, CardTemplate.class);

                // Items are paired with styles by index and only when the counts match; with a
                // mismatch or an empty templateJson the card stays empty.
                if (mCardItemList.size() == cardTemplate.cardItemStyleList.size()) {
                    for (int i = 0; i < mCardItemList.size(); i++) {
                        MCardItem mCardItem = mCardItemList.get(i);
                        CardItemStyle cardItemStyle = cardTemplate.cardItemStyleList.get(i);
                        // Example: a card with items A and B and a template with styles S0 and S1
                        // gives two rows, S0 with A's content and S1 with B's.
                        cardItemStyle.content = mCardItem.getContent();
                        items.add(cardItemStyle);
                    }
                }
            }
            multiTypeAdapter.notifyDataSetChanged();
        }
    }

    public interface OnOperationListener {
        void onEdit(int position);

        void onDelete(int position);
    }
}
