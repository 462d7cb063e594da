/*
 * Loads six texture atlases in one blocking step through a libGDX AssetManager, then wraps each
 * atlas's regions, keyed by region name, in a small holder class. The rest of the game reads these
 * holders through the shared instance. Every holder field stays null until init runs, so init must
 * come before any code that reads one; CombatDetailsHud's constructor, for one, reads
 * subMenuAssets.
 */
package com.fensavan.moscow41;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.HashMap;

/**
 * Holds the game's pictures, one texture atlas for each holder, every region under its own name.
 * Each init loads the atlases through the AssetManager it is given and never disposes what an
 * earlier call loaded, since regions handed out before stay in use.
 */
public class AssetLoader {

	/**
	 * The only instance, since the private constructor below keeps other code from making more.
	 */
	public static final AssetLoader instance = new AssetLoader();

	private String tag = "AssetLoader:";

	/**
	 * Each holder field is null until init assigns it; a later init puts a new holder in its
	 * place.
	 */
	public InfoAssets infoAssets;
	public HexAssets hexAssets;
	public ExtraAssets extraAssets;
	public SubMenuAssets subMenuAssets;
	public AxisUnitAssets axisUnitAssets;
	public AlliedUnitAssets alliedUnitAssets;

	private AssetLoader() {
	}

	public void init(AssetManager am) {
		Gdx.app.log(tag + "init", "");
		am.load("info/info.atlas", TextureAtlas.class);
		am.load("hexes/hexes.atlas", TextureAtlas.class);
		am.load("extra/extra.atlas", TextureAtlas.class);
		am.load("menu/menu.atlas", TextureAtlas.class);
		am.load("units/german/german.atlas", TextureAtlas.class);
		am.load("units/russian/russian.atlas", TextureAtlas.class);
		// finishLoading blocks until every queued atlas is loaded, so each get call below finds
		// its atlas; without it, get would fail for an atlas still loading.
		am.finishLoading();

		infoAssets = new InfoAssets(regions(am.get("info/info.atlas", TextureAtlas.class)));
		hexAssets = new HexAssets(regions(am.get("hexes/hexes.atlas", TextureAtlas.class)));
		extraAssets = new ExtraAssets(regions(am.get("extra/extra.atlas", TextureAtlas.class)));
		subMenuAssets = new SubMenuAssets(regions(am.get("menu/menu.atlas", TextureAtlas.class)));
		axisUnitAssets = new AxisUnitAssets(regions(am.get("units/german/german.atlas", TextureAtlas.class)));
		alliedUnitAssets = new AlliedUnitAssets(regions(am.get("units/russian/russian.atlas", TextureAtlas.class)));
	}

	/**
	 * Copies every region of the atlas into a map keyed by region name. If two regions share a
	 * name, put overwrites, so the one listed later in the atlas is the one kept.
	 */
	private static HashMap<String, TextureRegion> regions(TextureAtlas atlas) {
		HashMap<String, TextureRegion> regions = new HashMap<String, TextureRegion>();
		for (TextureAtlas.AtlasRegion region : atlas.getRegions()) {
			regions.put(region.name, region);
		}
		return regions;
	}

	/**
	 * Each holder's constructor is package-private, so only code in this package builds one. The
	 * map reference is final, but its entries can still be changed.
	 */
	public static class InfoAssets {
		public final HashMap<String, TextureRegion> info;

		InfoAssets(HashMap<String, TextureRegion> info) {
			this.info = info;
		}
	}

	public static class HexAssets {
		public final HashMap<String, TextureRegion> assets;

		HexAssets(HashMap<String, TextureRegion> assets) {
			this.assets = assets;
		}
	}

	public static class ExtraAssets {
		public final HashMap<String, TextureRegion> extraAssets;

		ExtraAssets(HashMap<String, TextureRegion> extraAssets) {
			this.extraAssets = extraAssets;
		}
	}

	public static class SubMenuAssets {
		public final HashMap<String, TextureRegion> menu;

		SubMenuAssets(HashMap<String, TextureRegion> menu) {
			this.menu = menu;
		}
	}

	public static class AxisUnitAssets {
		public final HashMap<String, TextureRegion> axisUnit;

		AxisUnitAssets(HashMap<String, TextureRegion> axisUnit) {
			this.axisUnit = axisUnit;
		}
	}

	public static class AlliedUnitAssets {
		public final HashMap<String, TextureRegion> alliedUnit;

		AlliedUnitAssets(HashMap<String, TextureRegion> alliedUnit) {
			this.alliedUnit = alliedUnit;
		}
	}
}
