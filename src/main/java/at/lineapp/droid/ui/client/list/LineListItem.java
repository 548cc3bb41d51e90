/*
 * Binds one client, found by UUID through the service's client provider, to the views of a list
 * row. It fills in the name, role and avatar, wires the four action buttons, and keeps button
 * visibility and colors in step with the client's state. Work starts in setViewHolder, which does
 * nothing unless the provider knows the client; it then calls update to set the buttons and both
 * colors. Two Otto subscriptions keep the row current: client state events arrive on a Bus made
 * for each binding and recolor the row, while connection events from the shared ClientBus let the
 * adapter drop clients that leave local requesting.
 */
package at.lineapp.droid.ui.client.list;

import android.view.View;

import at.lineapp.droid.R;
import at.lineapp.droid.client.behaviours.ClientBehaviour;
import at.lineapp.droid.config.FeatureManager;
import at.lineapp.droid.service.LineappMainService;
import at.lineapp.droid.ui.client.ClientUiHandler;
import at.lineapp.droid.ui.dialogs.DialogHandler;
import at.lineapp.droid.utils.images.ImageHandler;
import at.lineapp.droid.utils.threading.ThreadUtils;
import at.lineapp.droid.utils.ui.UserInterfaceUtils;
import at.lineapp.lineapplib.bus.ClientBus;
import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.client.statemachine.ConnectionState;
import at.lineapp.lineapplib.events.ClientStateChangedEvent;
import at.lineapp.lineapplib.events.ConnectionStateChangedEvent;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

import java.util.UUID;

public class LineListItem implements Comparable<LineListItem> {
    /**
     * Key into the client provider; methods look the Client up again through it instead of holding
     * one.
     */
    private UUID id;
    /**
     * Null until setViewHolder runs; the client state handler checks for that, but update and the
     * color helpers assume it is set.
     */
    private ListViewHolder holder;
    private ItemType type;
    private Bus bus;

    /**
     * Supplies the active and local-requesting counts for the line limit and the context for the
     * limit dialog; while it is null the limit check is skipped.
     */
    private LineListAdapter adapter;
    /**
     * Passed to ClientUiHandler to derive the paired background color and the text color.
     */
    private final ClientBehaviour behaviour;

    public LineListItem(UUID id, ItemType type) {
        this.id = id;
        this.type = type;
        this.behaviour = new ClientBehaviour();
        // Registration happens here, before any view is bound, so onConnectionStateChanged can run
        // while adapter is still null.
        ClientBus.instance().register(this);
    }

    public UUID getId() {
        return id;
    }

    public void setViewHolder(ListViewHolder holder, LineListAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;

        Client client = LineappMainService.getClientProvider().getClient(id);
        if (client != null) {
            // Each binding creates its own Bus that accepts posts from any thread and hands it to
            // the client, so onClientStateChanged moves its work onto the UI thread.
            this.bus = new Bus(ThreadEnforcer.ANY);
            this.bus.register(this);
            client.registerClientStateChanged(this.bus);
            holder.name.setText(client.getName());
            holder.role.setText(client.getRole());
            registerOnClickListener(client);
            setAvatar(client);
            update(client);
        }
    }

    /**
     * Recomputes every state-dependent part of the row from the given client; holder must already
     * be set.
     */
    public void update(final Client client){
        toggleButtons(client);
        setBackgroundColor(client);
        setForegroundColor(client);
    }

    /**
     * Otto calls this for each ClientStateChangedEvent on the binding's Bus; only the background
     * is recolored, not the buttons or text, and nothing happens if no row is bound.
     */
    @Subscribe
    public void onClientStateChanged(final ClientStateChangedEvent state) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (holder != null) {
                    setBackgroundColor(state.get());
                }
            }
        });
    }

    /**
     * For any state except LOCAL_REQUESTING, the adapter is asked to remove the client from its
     * local-requesting clients, whose count the add button checks against the line limit.
     */
    @Subscribe
    public void onConnectionStateChanged (final ConnectionStateChangedEvent state){
        if (state.get().getState() != ConnectionState.LOCAL_REQUESTING) {
            if (adapter != null){
                adapter.removeLocalRequesting(state.get());
            }
        }
    }


    /**
     * Maps item type and client state to the visibility of the accept, deny, add and delete
     * buttons. A LINE that is REMOTE_REQUESTING shows accept and deny; LOCAL_REQUESTING or PAIRED
     * shows only delete; any other state shows add unless the client is disabled. GROUP shows only
     * deny and GROUP_LIST shows none.
     */
    private void toggleButtons(Client client) {
        if (type == ItemType.LINE) {
            switch (client.getState()) {

                case REMOTE_REQUESTING:
                    this.toggleActionButtons(true, true, false, false);
                    break;
                case LOCAL_REQUESTING:
                    this.toggleActionButtons(false, false, false, true);
                    break;
                case PAIRED:
                    this.toggleActionButtons(false,false,false, true);
                    break;
                default:
                    this.toggleActionButtons(false, false, !client.isDisabled(), false);
                    break;
            }
        } else if (type == ItemType.GROUP) {
            this.toggleActionButtons(false, true, false, false);
        } else if (type == ItemType.GROUP_LIST) {
            this.toggleActionButtons(false, false, false, false);
        }
    }

    /**
     * Only LINE rows get listeners, and each listener keeps the client found at bind time.
     */
    private void registerOnClickListener(final Client client) {
        if (this.type == ItemType.LINE) {

            holder.btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Accepts when unlimited lines are unlocked, when no adapter is known, or when
                    // active clients are under the limit; with a limit of 3, two active clients
                    // means accept and three means the dialog.
                    if(FeatureManager.instance().isFeatureUnlocked(FeatureManager.Features.UNLIMTED_LINES)|| adapter == null || adapter.getActiveClientsCount() < FeatureManager.instance().getLineLimit()) {
                        client.accept();
                    } else {
                        showNoMoreFreeLines();
                    }
                }
            });

            holder.btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Add also counts clients still in local requesting: with a limit of 3, two
                    // active plus one requesting gives 3, which is not below 3, so the dialog
                    // appears.
                    if(FeatureManager.instance().isFeatureUnlocked(FeatureManager.Features.UNLIMTED_LINES) || adapter == null || adapter.getActiveClientsCount() + adapter.getLocalRequestingClientsCount() < FeatureManager.instance().getLineLimit()) {
                        client.accept();

                    } else {
                        showNoMoreFreeLines();
                    }

                }
            });

            holder.btnDeny.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    client.deny();
                }
            });

            // Delete sends the same deny as the deny button.
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    client.deny();
                }
            });
        }

    }

    private void toggleActionButtons(boolean accept, boolean deny, boolean add, boolean delete) {
        UserInterfaceUtils.toggleVisibility(this.holder.btnAccept, accept);
        UserInterfaceUtils.toggleVisibility(this.holder.btnDeny, deny);
        UserInterfaceUtils.toggleVisibility(this.holder.btnAdd, add);
        UserInterfaceUtils.toggleVisibility(this.holder.btnDelete, delete);
    }

    /**
     * An avatar from the client's bytes is set rounded, keyed by the client's UUID string; with no
     * bytes the platform gallery icon is used under the fixed key avatar_default.
     */
    private void setAvatar(Client client) {
        if (client.getAvatarBytes() != null) {
            ImageHandler.getImageHandler(ThreadUtils.getContext()).setRoundedImageAsync(client.getUUID().toString(), client.getAvatarBytes(), this.holder.avatar);
        } else {
            ImageHandler.getImageHandler(ThreadUtils.getContext()).setImageAsync("avatar_default", android.R.drawable.ic_menu_gallery, this.holder.avatar);
        }
    }

    /**
     * Skips the update unless the provider still knows this id and the given client's name equals
     * the provider's current name, with null names read as empty; an event for "Ann" while the
     * provider holds "Anna" leaves the row unchanged.
     */
    private void setBackgroundColor(final Client client) {
        if (client != null && LineappMainService.getClientProvider().getClient(this.id) != null) {
            String clientName ="";
            if (client.getName()!=null){
                clientName =client.getName();
            }
            String clientNewName ="";
            if (LineappMainService.getClientProvider().getClient(this.id).getName() != null){
                    clientNewName =LineappMainService.getClientProvider().getClient(this.id).getName();
            }

            if (clientName.equals(clientNewName)) {
                if (client.isDisabled()) {
                    // When the named style lookup returns false, a fixed gray resource is used
                    // instead; white has the same role below.
                    if (! UserInterfaceUtils.setBackgroundColor("client_disabled", this.holder.background)) {
                        toggleBackgroundColor(R.color.gray);
                    }
                } else if (client.getState() == ConnectionState.PAIRED) {
                    toggleBackgroundColor(ClientUiHandler.getBackgroundColor(client, this.behaviour));
                } else {
                    if (! UserInterfaceUtils.setBackgroundColor("group_layout", this.holder.background)){
                        toggleBackgroundColor(R.color.white);
                    }
                }
            }
        }
    }

    /**
     * ClientUiHandler's value is first resolved as a color resource id and, if that throws,
     * applied as a raw color; name and role get the same color.
     */
    private void setForegroundColor(Client client) {

        try {
            this.holder.name.setTextColor(ThreadUtils.getContext().getResources().getColor(ClientUiHandler.getForegroundColor(client, this.behaviour)));
        } catch (Exception e) {
            this.holder.name.setTextColor(ClientUiHandler.getForegroundColor(client, this.behaviour));
        }

        try {
            this.holder.role.setTextColor(ThreadUtils.getContext().getResources().getColor(ClientUiHandler.getForegroundColor(client, this.behaviour)));
        } catch (Exception e) {
            this.holder.role.setTextColor(ClientUiHandler.getForegroundColor(client, this.behaviour));
        }
    }

    /**
     * Same fallback: color is first tried as a resource id, then used directly as a color value.
     */
    private void toggleBackgroundColor(int color) {
        try {
            this.holder.background.setBackgroundColor(ThreadUtils.getContext().getResources().getColor(color));
        } catch (Exception e) {
            this.holder.background.setBackgroundColor(color);
        }
    }

    /**
     * Orders by the disabled flag only: Boolean comparison puts false before true, so enabled
     * clients come before disabled ones in ascending order. If either client is unknown to the
     * provider, the two count as equal.
     */
    @Override
    public int compareTo(LineListItem another) {

        Client c1 = LineappMainService.getClientProvider().getClient(this.getId());
        Client c2 = LineappMainService.getClientProvider().getClient(another.getId());

        if (c1 != null && c2 != null) {
            return Boolean.valueOf(c1.isDisabled()).compareTo(c2.isDisabled());
        } else {
            return 0;
        }
    }

    /**
     * Without an adapter there is no context, so no dialog is shown.
     */
    private void showNoMoreFreeLines() {
        if (adapter != null){
            DialogHandler.showNoMoreFreeLinesAvailable(adapter.getContext());
        }
    }

    /**
     * Chooses which buttons toggleButtons shows; only LINE rows also get click listeners.
     */
    public enum ItemType {
        LINE,
        GROUP,
        GROUP_LIST
    }
}
