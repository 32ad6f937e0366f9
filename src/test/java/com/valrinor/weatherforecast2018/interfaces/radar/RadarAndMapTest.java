/*
 * Robolectric tests that open the radar screen from a home page's radar preview. They check the
 * place, the type label, the temperature unit and the URL loaded into its WebView, then drive the
 * type menu, the reload button and the next and previous buttons. They also cover the radar's
 * no-place state and the map screen's single marker. openFromPage keeps the for-result intent the
 * home screen sent, so the radar's result can later be handed back to home. Expected URLs come
 * from the same RadarFacade call, using the stored type and settings at the moment of the
 * assertion.
 */
package com.valrinor.weatherforecast2018.interfaces.radar;

import static com.valrinor.weatherforecast2018.HomeDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.valrinor.weatherforecast2018.HomeDriver;
import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.ServerRule;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.radar.RadarType;
import com.valrinor.weatherforecast2018.interfaces.map.MapActivity;
import com.valrinor.weatherforecast2018.interfaces.mylocation.MyLocationActivity;
import com.valrinor.weatherforecast2018.interfaces.radar.helpers.RadarFacade;
import com.valrinor.weatherforecast2018.interfaces.radar.helpers.RadarHelper;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.preferences.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** The radar screen from a page's radar preview, and the map screen. */
@RunWith(RobolectricTestRunner.class)
public class RadarAndMapTest {
    @Rule public final ServerRule server = new ServerRule();

    private final HomeDriver home = new HomeDriver(server);
    private RadarActivity radar;
    /**
     * The intent that launched the radar for a result; it is needed to hand the radar's result
     * back to the home screen as the same request.
     */
    private ShadowActivity.IntentForResult opened;

    private RadarActivity openFromPage(Address shown) {
        home.start(shown);
        View page = home.page(shown);
        // Scrolling to a large offset moves to the end of the page, where the zoom icon sits,
        // before it is clicked.
        page.findViewById(R.id.scroll_weather).scrollTo(0, 100000);
        server.runUntil(() -> true);
        home.click(page.findViewById(R.id.iv_zoom_map_address));
        // Home starts the radar for a result; the shadow records that start instead of launching
        // anything, and the radar is then built from the recorded intent.
        opened = shadowOf(home.main).getNextStartedActivityForResult();
        radar = Robolectric.buildActivity(RadarActivity.class, opened.intent).setup().get();
        return radar;
    }

    private String shown(int id) {
        return text(radar.getWindow().getDecorView(), id);
    }

    private String loaded() {
        return shadowOf((WebView) radar.findViewById(R.id.web_view_radar)).getLastLoadedUrl();
    }

    private String expectedUrl(Address address) {
        // Built at call time from the stored radar type, so the expected URL follows any change
        // the test makes to that type.
        return RadarFacade.getRadarUrl(AppPreferences.getRadarType(home.context), address.latitude, address.longitude,
                AppDataStore.getAppSettings(home.context));
    }

    private String title(String type) {
        for (RadarType radarType : RadarHelper.createRadarTypes(home.context)) {
            if (radarType.type.equals(type)) return radarType.title;
        }
        return null;
    }

    @Test
    public void radarShowsThePlaceItsTypeAndUnitsAndSwitchesTypes() {
        Address paris = home.current("Paris, France", "France", 48.8566, 2.3522);
        List<RadarType> types = RadarHelper.createRadarTypes(home.context);
        // Index 2 is stored before opening, so the label and the menu highlight can be checked
        // against it.
        AppPreferences.setRadarType(home.context, types.get(2).type);
        openFromPage(paris);
        assertEquals(expectedUrl(paris), loaded());
        // The coordinates appear in the URL as given, after "@radar,".
        assertTrue(loaded().contains("@radar,48.8566,2.3522"));
        assertEquals("Paris, France", shown(R.id.tv_address_radar));
        assertEquals(types.get(2).title, shown(R.id.tv_type_radar));
        assertEquals("° C", shown(R.id.tv_type_temperate_radar));

        // the menu marks the stored type; picking another stores, relabels, reloads and closes
        home.click(radar.findViewById(R.id.btn_drop_menu_radar));
        assertEquals(View.VISIBLE, radar.findViewById(R.id.fr_drop_menu_radar).getVisibility());
        assertEquals(View.VISIBLE, radar.findViewById(R.id.iv_close_radar).getVisibility());
        RecyclerView menu = radar.findViewById(R.id.rv_drop_menu);
        // Laid out by hand so its rows exist as children, one per radar type in the same order as
        // createRadarTypes.
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 3000);
        // The row of the stored type, index 2, is drawn in black.
        assertEquals(Color.BLACK, ((TextView) menu.getChildAt(2).findViewById(R.id.tv_type_map_radar)).getCurrentTextColor());
        // Picking row 4 stores type 4, relabels the screen, reloads the URL and hides the menu;
        // the next tap opens it again.
        menu.getChildAt(4).findViewById(R.id.view_type_radar_item).performClick();
        assertEquals(types.get(4).type, AppPreferences.getRadarType(home.context));
        assertEquals(types.get(4).title, shown(R.id.tv_type_radar));
        assertEquals(expectedUrl(paris), loaded());
        assertEquals(View.GONE, radar.findViewById(R.id.fr_drop_menu_radar).getVisibility());
        home.click(radar.findViewById(R.id.btn_drop_menu_radar));
        assertEquals(View.VISIBLE, radar.findViewById(R.id.fr_drop_menu_radar).getVisibility());

        // reload closes the menu and loads the stored type; the next tap opens the menu again
        AppPreferences.setRadarType(home.context, types.get(1).type);
        home.click(radar.findViewById(R.id.btn_radar_reload));
        assertEquals(View.GONE, radar.findViewById(R.id.fr_drop_menu_radar).getVisibility());
        assertEquals(expectedUrl(paris), loaded());
        home.click(radar.findViewById(R.id.btn_drop_menu_radar));
        assertEquals(View.VISIBLE, radar.findViewById(R.id.fr_drop_menu_radar).getVisibility());
    }

    @Test
    public void nextAndPreviousWrapRoundAndBackShowsThePlaceOnTheHomeScreen() {
        Address paris = home.current("Paris, France", "France", 48.8566, 2.3522);
        Address tokyo = HomeDriver.save("Tokyo, Japan", "Japan", 35.6762, 139.6503);
        Address lisbon = HomeDriver.save("Lisbon, Portugal", "Portugal", 38.7223, -9.1393);
        openFromPage(paris);
        // Places run Paris, Tokyo, Lisbon. Previous from Paris wraps to Lisbon; next twice goes
        // Lisbon to Paris to Tokyo.
        home.click(radar.findViewById(R.id.iv_previous_radar));
        assertEquals("Lisbon, Portugal", shown(R.id.tv_address_radar));
        assertEquals(expectedUrl(lisbon), loaded());
        home.click(radar.findViewById(R.id.iv_next_radar));
        home.click(radar.findViewById(R.id.iv_next_radar));
        assertEquals("Tokyo, Japan", shown(R.id.tv_address_radar));
        assertEquals(expectedUrl(tokyo), loaded());

        // Back finishes the radar with RESULT_OK. Handing its result intent back to home with the
        // original request makes home show Tokyo, the last place shown on the radar.
        radar.onBackPressed();
        assertTrue(radar.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(radar).getResultCode());
        shadowOf(home.main).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(radar).getResultIntent());
        server.runUntil(() -> tokyo.id.equals(home.shownAddressId()));
    }

    @Test
    public void withNoPlaceTheAddLocationStateOpensMyLocations() {
        // With the current location off and no saved place there is nothing to show; the radar is
        // built without an intent.
        AppPreferences.setCurrentLocationEnable(home.context, false);
        radar = Robolectric.buildActivity(RadarActivity.class).setup().get();
        assertEquals(View.VISIBLE, radar.findViewById(R.id.rl_add_location).getVisibility());
        assertTrue(radar.findViewById(R.id.tv_address_radar).isShown());
        assertEquals(home.context.getString(R.string.lbl_add_location), shown(R.id.tv_address_radar));
        // In this state the address label opens the my-locations screen.
        home.click(radar.findViewById(R.id.tv_address_radar));
        assertEquals(MyLocationActivity.class.getName(), shadowOf(radar).getNextStartedActivity().getComponent().getClassName());
        // the drawer's row hands back no place rather than failing
        home.click(radar.findViewById(R.id.ll_home_setting_menu));
        // The result carries an empty address_name extra.
        assertEquals("", shadowOf(radar).getResultIntent().getStringExtra("address_name"));
    }

    @Test
    public void mapShowsOneMarkerForThePlace() {
        // The map reads the place from three extras: latitude, longitude and address_name.
        Intent intent = new Intent(home.context, MapActivity.class).putExtra("latitude", 35.6762)
                .putExtra("longitude", 139.6503).putExtra("address_name", "Tokyo, Japan");
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        server.runUntil(() -> true);
        GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_view)).getMap();
        // Exactly one marker, titled with the place and set at its latitude; the camera is centred
        // on its longitude and the map type is hybrid.
        assertEquals(1, googleMap.getMarkers().size());
        assertEquals("Tokyo, Japan", googleMap.getMarkers().get(0).getTitle());
        assertEquals(35.6762, googleMap.getMarkers().get(0).getPosition().latitude, 0);
        assertEquals(139.6503, googleMap.getCamera().target.longitude, 0);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, googleMap.getMapType());
        // The close icon finishes the map screen.
        map.findViewById(R.id.iv_close_map).performClick();
        assertTrue(map.isFinishing());
    }
}
