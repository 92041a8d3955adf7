/*
 * Keeps a fixed catalogue of photo filter items, plus a current group list drawn from it, all in
 * static state. Loading the class builds the catalogue, reading each item's new flag from shared
 * preferences, then indexes items by id and restores the last chosen group from the
 * "effect_group_id" preference. setGroupId stores the choice and rebuilds currentItems through
 * buildGroup. The lookup, counting and next/previous methods then all work on that list. Clearing
 * a new flag changes the shared item object and writes the preference named by its prefKey.
 */
package com.cydalin.newpowerselfie.phototaker.crypto;

import android.util.SparseArray;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;

import java.io.File;
import java.util.ArrayList;

public final class FilterManager {

	/**
	 * Item 0 in category 11000. Every group puts it in the list, so a group never ends up empty.
	 */
	private static final FilterItem noneItem;

	/**
	 * Relative directory prefixes joined with File.separator: on Android this gives, for example,
	 * "NewFilters/INS/", so the Instagood entry's filterPath becomes
	 * "NewFilters/INS/Instagood.flt".
	 */
	private static String l4lFilterDir;
	private static String tbtFilterDir;
	private static String insFilterDir;

	/**
	 * Master list: its order sets the order of group 11001 and of every category group, and
	 * indexOfPreset returns positions in it.
	 */
	private static FilterItem[] allItems;

	/**
	 * Sources for groups 11012 and 11013; initialize copies them into secondaryItems and
	 * tertiaryItems and indexes them by id.
	 */
	private static final FilterItem[] groupAItems;
	private static final FilterItem[] groupBItems;
	/**
	 * Ids that isSupported reports as false.
	 */
	private static final int[] unsupportedIds;

	private static final SparseArray itemCache;
	/**
	 * Filled once by initialize and read by buildGroup; they hold the same FilterItem objects as
	 * the arrays, so a change to an item shows through every list and through itemsById.
	 */
	private static final ArrayList primaryItems;
	private static final ArrayList secondaryItems;
	private static final ArrayList tertiaryItems;
	/**
	 * Maps itemId to item across all three arrays. noneItem is in none of them, so getItemById(0)
	 * returns null, and a repeated id keeps the item put last.
	 */
	private static final SparseArray itemsById;

	/**
	 * The active group, replaced by a fresh list on each setGroupId call; every per-group method
	 * below reads it.
	 */
	private static ArrayList currentItems;

	private static int currentGroupId;

	static {

		l4lFilterDir = "NewFilters" + File.separator + "L4L" + File.separator;
		tbtFilterDir = "NewFilters" + File.separator + "TBT" + File.separator;
		insFilterDir = "NewFilters" + File.separator + "INS" + File.separator;
		
		noneItem = new FilterItem(0, 11000, R.string.fil_none, 0, "none.png", "none");
		
		// Each isNew value comes from the preference read here at class load, and entries made
		// with the shorter constructors have no filterPath.
		allItems = new FilterItem[] { 
				new FilterItem(4109, 11007, R.string.fil_instagood, 0, "Instagood.png", "Instagood", SharedPrefsUtil.getBoolean("instagood", false), false, insFilterDir+"Instagood.flt"),				
				new FilterItem(4119, 11007, R.string.fil_vintage, 0, "Vintage.png", "Vintage", SharedPrefsUtil.getBoolean("Vintage", false), true, insFilterDir+"Vintage.flt"),
				new FilterItem(4120, 11007, R.string.fil_romance, 0, "Romance.png", "Romance", SharedPrefsUtil.getBoolean("Romance", false), true, insFilterDir+"Romance.flt"),
				new FilterItem(4121, 11007, R.string.fil_warmly, 0, "Warmly.png", "Warmly", SharedPrefsUtil.getBoolean("Warmly", false), true, insFilterDir+"Warmly.flt"),
				new FilterItem(4122, 11007, R.string.fil_provence, 0, "Provence.png", "Provence", SharedPrefsUtil.getBoolean("Provence", false), true, insFilterDir+"Provence.flt"),
				new FilterItem(4123, 11007, R.string.fil_faded, 0, "Faded.png", "Faded", SharedPrefsUtil.getBoolean("Faded", false), true, insFilterDir+"Faded.flt"),
				new FilterItem(4110, 11007, R.string.fil_gotham, 0, "Gotham.png", "Gotham", SharedPrefsUtil.getBoolean("gotham", false), false, insFilterDir+"Gotham.flt"),				
				new FilterItem(4111, 11007, R.string.fil_lord, 0, "Lord.png", "Lord", SharedPrefsUtil.getBoolean("lord", false), false, insFilterDir+"Lord.flt"),				
				new FilterItem(4112, 11007, R.string.fil_abao1, 0, "Abao1.png", "Abao1", SharedPrefsUtil.getBoolean("abao1", false), false, insFilterDir+"Abao1.flt"),				
				new FilterItem(4113, 11007, R.string.fil_abao2, 0, "Abao2.png", "Abao2", SharedPrefsUtil.getBoolean("abao2", false), false, insFilterDir+"Abao2.flt"),	
				new FilterItem(4114, 11007, R.string.fil_mist, 0, "Mist.png", "Mist", SharedPrefsUtil.getBoolean("mist", false), false, insFilterDir+"Mist.flt"),				
				new FilterItem(4115, 11007, R.string.fil_nik_silver, 0, "Nik_silver.png", "Nik_silver", SharedPrefsUtil.getBoolean("nik_silver", false), false, insFilterDir+"Nik_silver.flt"),				
				new FilterItem(4116, 11007, R.string.fil_sutro, 0, "Sutro.png", "Sutro", SharedPrefsUtil.getBoolean("sutro", false), false, insFilterDir+"Sutro.flt"),				
				new FilterItem(4117, 11007, R.string.fil_toaster, 0, "Toaster.png", "Toaster", SharedPrefsUtil.getBoolean("toaster", false), false, insFilterDir+"Toaster.flt"),				
				new FilterItem(4118, 11007, R.string.fil_walden, 0, "Walden.png", "Walden", SharedPrefsUtil.getBoolean("walden", false), false, insFilterDir+"Walden.flt"),

				new FilterItem(153, 11002, R.string.fil_women_crush_wednesday, 0, "women-crush-wednesday.png",
						"women-crush-wednesday", SharedPrefsUtil.getBoolean("women-crush-wednesday", false)),
				new FilterItem(108, 11002, R.string.fil_smooth, 0, "Smooth.png", "smooth", SharedPrefsUtil.getBoolean("smooth", false)),				
				new FilterItem(69, 11002, R.string.fil_indiepop, 0, "IndiePop.png", "indiePop", SharedPrefsUtil.getBoolean("indiePop", false)),
				new FilterItem(70, 11002, R.string.fil_sw, 0, "SW.png", "sw", SharedPrefsUtil.getBoolean("sw", false)),
				new FilterItem(5, 11002, R.string.fil_lw, 0, "LW.png", "lw", SharedPrefsUtil.getBoolean("lw", false)),
				new FilterItem(104, 11002, R.string.fil_frosty, 0, "Grizzled.png", "grizzled", SharedPrefsUtil.getBoolean("grizzled", false)),
				new FilterItem(74, 11003, R.string.fil_caramel, 0, "Caramel.png", "caramel", SharedPrefsUtil.getBoolean("caramel", false)),
				new FilterItem(135, 11003, R.string.fil_gloaming, 0, "gloaming.png", "gloaming", SharedPrefsUtil.getBoolean("gloaming", false)),
				new FilterItem(49, 11006, R.string.fil_milk, 0, "Milk.png", "milk", SharedPrefsUtil.getBoolean("milk", false)),

				new FilterItem(155, 11003, R.string.fil_thursday, 0, "throw-back-thursday.png",
						"throw-back-thursday", SharedPrefsUtil.getBoolean("throw-back-thursday", false)),
				new FilterItem(4105, 11006, R.string.fil_goldie, 0, "goldie.png", "goldie", SharedPrefsUtil.getBoolean("goldie", false), false, tbtFilterDir+"Goldie.flt"),				
				new FilterItem(4106, 11006, R.string.fil_kgray, 0, "kgray.png", "kgray", SharedPrefsUtil.getBoolean("kgray", false), false, tbtFilterDir+"Gray.flt"),				
				new FilterItem(4107, 11006, R.string.fil_100warm, 0, "100warm.png", "100warm", SharedPrefsUtil.getBoolean("100warm", false), false, tbtFilterDir+"100Warm.flt"),				
				new FilterItem(4108, 11006, R.string.fil_expired, 0, "expired.png", "expired", SharedPrefsUtil.getBoolean("expired", false), false, tbtFilterDir+"Expired.flt"),
				new FilterItem(2197, 11006, R.string.fil_autumn, 0, "Autumn.png", "autumn", SharedPrefsUtil.getBoolean("autumn", false), false),
				new FilterItem(99, 11006, R.string.fil_moon, 0, "Moon.png", "moon", SharedPrefsUtil.getBoolean("moon", false), false),
				new FilterItem(95, 11006, R.string.fil_classic, 0, "Classic.png", "classic", SharedPrefsUtil.getBoolean("classic", false), false),
				new FilterItem(52, 11006, R.string.fil_former, 0, "Former.png", "former", SharedPrefsUtil.getBoolean("former", false)),
				new FilterItem(68, 11006, R.string.fil_violet, 0, "Violet.png", "violet", SharedPrefsUtil.getBoolean("violet", false)),
				new FilterItem(73, 11006, R.string.fil_violet2, 0, "Violet2.png", "violet2", SharedPrefsUtil.getBoolean("violet2", false)),
				new FilterItem(71, 11003, R.string.fil_childhood, 0, "childhood.png", "childhood", SharedPrefsUtil.getBoolean("childhood", false)),
				new FilterItem(156, 11003, R.string.fil_silver, 0, "Silver.png", "silver", SharedPrefsUtil.getBoolean("silver", false)),

				new FilterItem(11, 11007, R.string.fil_bw, 0, "BW.png", "bw", SharedPrefsUtil.getBoolean("bw", false)),
				new FilterItem(97, 11007, R.string.fil_night, 0, "Night.png", "night", SharedPrefsUtil.getBoolean("night", false)),
				new FilterItem(157, 11003, R.string.fil_monday, 0, "men-crush-monday.png", "men-crush-monday",
						SharedPrefsUtil.getBoolean("men-crush-monday", false)), new FilterItem(2212, 11003,
						R.string.fil_sky, 0, "Sky.png", "sky", SharedPrefsUtil.getBoolean("sky", false), false),
				new FilterItem(2207, 11003, R.string.fil_sunset, 0, "Sunset.png", "sunset",
						SharedPrefsUtil.getBoolean("sunset", false), false),
				new FilterItem(31, 11003, R.string.fil_chocolate, 0, "chocolate.png", "chocolate",
						SharedPrefsUtil.getBoolean("chocolate", false)),
				new FilterItem(32, 11003, R.string.fil_coffee, 0, "Coffee.png", "coffee",
						SharedPrefsUtil.getBoolean("coffee", false)),
				new FilterItem(72, 11006, R.string.fil_deepblue, 0, "DeepBlue.png", "deepblue", SharedPrefsUtil.getBoolean("deepblue", false)),
				new FilterItem(12, 11007, R.string.fil_ink, 0, "ink.png", "ink", SharedPrefsUtil.getBoolean("ink", false)),
				new FilterItem(59, 11007, R.string.fil_pen, 0, "Pen.png", "pen", SharedPrefsUtil.getBoolean("pen", false)),
				new FilterItem(51, 11003, R.string.fil_friday, 0, "flash-back-friday.png", "flash-back-friday",
						SharedPrefsUtil.getBoolean("flash-back-friday", false)),

				new FilterItem(2214, 11014, R.string.fil_cowboy, 0, "Cowboy.png", "cowboy",
						SharedPrefsUtil.getBoolean("cowboy", false)),
				new FilterItem(2211, 11014, R.string.fil_wheat, 0, "Wheat.png", "wheat",
						SharedPrefsUtil.getBoolean("wheat", false)),
				new FilterItem(2198, 11014, R.string.fil_retro, 0, "Retro.png", "retro",
						SharedPrefsUtil.getBoolean("retro", false)),
				new FilterItem(2208, 11014, R.string.fil_fire, 0, "Fire.png", "fire",
						SharedPrefsUtil.getBoolean("fire", false)),
				new FilterItem(2216, 11014, R.string.fil_rose, 0, "Rose.png", "rose",
						SharedPrefsUtil.getBoolean("rose", false)),
				new FilterItem(79, 11014, R.string.fil_sunshine, 0, "Sunshine.png", "sunshine",
						SharedPrefsUtil.getBoolean("sunshine", false)),
				new FilterItem(134, 11003, R.string.fil_countryside, 0, "Countryside.png", "countryside",
						SharedPrefsUtil.getBoolean("countryside", false)),
				new FilterItem(50, 11006, R.string.fil_bcolor, 0, "B-Color.png", "b-color",
						SharedPrefsUtil.getBoolean("b-color", false)),
				new FilterItem(30, 11003, R.string.fil_steamer, 0, "Steamer.png", "steamer",
						SharedPrefsUtil.getBoolean("steamer", false)),
				new FilterItem(45, 11007, R.string.fil_gray, 0, "Gray.png", "gray",
						SharedPrefsUtil.getBoolean("gray", false)),
				new FilterItem(142, 11014, R.string.fil_golden, 0, "Golden.png", "golden",
						SharedPrefsUtil.getBoolean("golden", false)),

				new FilterItem(4098, 11007, R.string.fil_like, 0, "Like4like.png", "like4like",
						SharedPrefsUtil.getBoolean("like4like", false), false, l4lFilterDir+"like4like2.flt"),				
				new FilterItem(4104, 11007, R.string.fil_film, 0, "Film.png", "film",
						SharedPrefsUtil.getBoolean("film", false), false, l4lFilterDir+"film2.flt"),							
				new FilterItem(4099, 11007, R.string.fil_lemon, 0, "Lemon.png", "lemon",
						SharedPrefsUtil.getBoolean("lemon", false), false, l4lFilterDir+"lemon2.flt"),				
				new FilterItem(4101, 11007, R.string.fil_lg, 0, "Lg.png", "lg",
						SharedPrefsUtil.getBoolean("lg", false), false, l4lFilterDir+"lg2.flt"),								
				new FilterItem(4097, 11007, R.string.fil_glow, 0, "Glow.png", "glow",
						SharedPrefsUtil.getBoolean("glow", false), false, l4lFilterDir+"glow2.flt"),								
				new FilterItem(4102, 11007, R.string.fil_jade, 0, "Jade.png", "jade",
						SharedPrefsUtil.getBoolean("jade", false), false, l4lFilterDir+"jade2.flt"),								
				new FilterItem(4100, 11007, R.string.fil_laguna, 0, "Laguna.png", "laguna",
						SharedPrefsUtil.getBoolean("laguna", false), false, l4lFilterDir+"laguna2.flt"),				
				new FilterItem(4103, 11007, R.string.fil_coral, 0, "Coral.png", "coral",
						SharedPrefsUtil.getBoolean("coral", false), false, l4lFilterDir+"coral2.flt"),														
		};
		// These arrays are empty, so groups 11012 and 11013 hold just the "none" item.
		groupAItems = new FilterItem[] {};
		groupBItems = new FilterItem[] {};
		unsupportedIds = new int[] { 1041 };
		itemCache = new SparseArray();
		primaryItems = new ArrayList();
		secondaryItems = new ArrayList();
		tertiaryItems = new ArrayList();
		itemsById = new SparseArray();
		currentItems = new ArrayList();
		currentGroupId = 11000;
		// Runs last so that every array and list above already exists, since it fills them; it
		// also reads and writes the group preference while the class loads.
		initialize();
	}

    /**
     * Ids of the filters that each preset number maps to in indexOfPreset.
     */
    private static final int PRESET_ID_WINTER = 51;
    private static final int PRESET_ID_BEST_PARTY = 4109;
    private static final int PRESET_ID_BEST_SELFIE = 153;
    private static final int PRESET_ID_BEST_THROW = 155;
    private static final int PRESET_ID_BEST_MEN = 157;
    private static final int PRESET_ID_BEST_LIKE4LIKE = 4098;

    // Returns the index in allItems of the given preset's filter, or allItems.length if not found.
    public static int indexOfPreset(int preset) {
        // Scans allItems in order and stops at the first item whose id matches the preset's id. A
        // preset outside 0 to 5 matches nothing, so the loop runs out and returns allItems.length.
        // Example: preset 0 wants 4109, the first entry, giving 0; preset 1 wants 153, which
        // follows the fifteen INS entries, giving 15.
        int result = 0;
        for (; result < allItems.length; result++) {
            switch (preset) {
                case 0:
                    if (allItems[result].itemId == PRESET_ID_BEST_PARTY) {
                        return result;
                    }
                    break;
                case 1:
                    if (allItems[result].itemId == PRESET_ID_BEST_SELFIE) {
                        return result;
                    }
                    break;
                case 2:
                    if (allItems[result].itemId == PRESET_ID_BEST_THROW) {
                        return result;
                    }
                    break;
                case 3:
                    if (allItems[result].itemId == PRESET_ID_BEST_MEN) {
                        return result;
                    }
                    break;
                case 4:
                    if (allItems[result].itemId == PRESET_ID_WINTER) {
                        return result;
                    }
                    break;
                case 5:
                    if (allItems[result].itemId == PRESET_ID_BEST_LIKE4LIKE) {
                        return result;
                    }
                    break;
            }
        }
        return result;
    }

	/**
	 * Copies each array into its list and into the id map, then restores the saved group, falling
	 * back to 11001 (all primary items) when none is stored.
	 */
	private static void initialize() {
		for (int i = 0; i < allItems.length; ++i) {
			primaryItems.add(allItems[i]);
			itemsById.put(allItems[i].itemId, allItems[i]);
		}

		for (int i = 0; i < groupAItems.length; ++i) {
			secondaryItems.add(groupAItems[i]);
			itemsById.put(groupAItems[i].itemId, groupAItems[i]);
		}

		for (int i = 0; i < groupBItems.length; ++i) {
			tertiaryItems.add(groupBItems[i]);
			itemsById.put(groupBItems[i].itemId, groupBItems[i]);
		}

		final int prefGroupId = 11001;
		// setGroupId writes this value straight back, so after the first load the preference holds
		// a group id even if it was never set before.
		final int groupId = SharedPrefsUtil.getInt("effect_group_id", prefGroupId);
		setGroupId(groupId);

	}

    /**
     * Linear scan of unsupportedIds: any id not listed, including ids with no item at all, counts
     * as supported.
     */
    public static boolean isSupported(int itemId) {
        for (int id: unsupportedIds) {
            if (id == itemId) {
                return false;
            }
        }
        return true;
    }
    
    private static void loadGroup(int groupId) {
        currentItems = buildGroup(groupId);
    }

    public static FilterItem getItemById(int id) {
        // SparseArray.get returns null for an absent key, so callers get null for unknown ids.
        return (FilterItem) itemsById.get(id);
    }

    // Builds the item list for a group; unknown groups get the "none" item plus all primary items of that category.
    public static ArrayList buildGroup(int groupId) {
        // Each branch adds noneItem: for 11001 it comes last, after every primary item, while all
        // other groups have it first or alone.
        ArrayList group = new ArrayList();
        if (groupId == 11001) {
            group.addAll(primaryItems);
            group.add(noneItem);
        } else {
            if (groupId == 11011) {
                // buildDefaultGroup(true) holds only noneItem, so group 11011 ends up the same as
                // 11000.
                group = buildDefaultGroup(true);
            } else {
                if (groupId == 11000) {
                    group.add(noneItem);
                } else {
                    if (groupId == 11012) {
                        group.addAll(secondaryItems);
                        group.add(noneItem);
                    } else {
                        if (groupId == 11013) {
                            group.addAll(tertiaryItems);
                            group.add(noneItem);
                        } else {
                            // Example: group 11014 yields none, then cowboy, wheat, retro, fire,
                            // rose, sunshine and golden, in allItems order, for eight items in
                            // all.
                            group.add(noneItem);
                            for (Object itemObj : primaryItems) {
                                FilterItem item = (FilterItem) itemObj;
                                if (item.categoryId == groupId) {
                                    group.add(item);
                                }

                            }

                        }
                    }
                }
            }
        }

        return group;
    }

    private static ArrayList buildDefaultGroup(boolean isRecommended) {
        ArrayList list = new ArrayList();
        if (isRecommended) {
            list.add(noneItem);
        }

        return list;
    }

    public static void setGroupId(int groupId) {
        // The id is saved before the rebuild so the next class load restores the same group. The
        // new list replaces currentItems, so indexes taken from the old list no longer apply.
        currentGroupId = groupId;

        SharedPrefsUtil.putInt("effect_group_id", groupId);

        loadGroup(groupId);
    }

	public static FilterItem getCurrentItem(int index) {
        // An index that is negative or too large falls back to the first item: Instagood in group
        // 11001, and the none item in every other group.
        if (index >= 0 && index < currentItems.size()) {
            return (FilterItem) currentItems.get(index);
        }
        return (FilterItem) currentItems.get(0);
    }

	public static int indexOfCurrentId(int currentId) {
		// Returns the first position whose id matches, or -1 when the id is not in the current
		// group.
		for (int i = 0, size = currentItems.size(); i < size; i++) {
			FilterItem item = (FilterItem) currentItems.get(i);
			if (item.itemId == currentId) {
				return i;
			}
		}

		return -1;
	}

	public static int getCurrentCount() {
		// Never 0 once the class has loaded, because every group built by buildGroup contains
		// noneItem.
		return currentItems.size();
	}
    
    /**
     * Returns null, not the none item, when the id is absent from the current group.
     */
    public static FilterItem findCurrentItemById(int id) {
        for (int i = 0, size = currentItems.size(); i < size; i++) {
            FilterItem item = (FilterItem) currentItems.get(i);
            if (item.itemId == id) {
                return (FilterItem) currentItems.get(i);
            }
        }

        return null;
    }

    public static final boolean containsCurrentId(int id) {
        // Same scan as indexOfCurrentId, reduced to a yes or no answer.
        for (int i = 0, size = currentItems.size(); i < size; i++) {
			FilterItem item = (FilterItem) currentItems.get(i);
			if (item.itemId == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Throws on an empty group.
	 */
	public static final int getCurrentFirstId() {
		return ((FilterItem) currentItems.get(0)).itemId;
	}

	public static final int getNextId(int currentId) {
		// An id not in the group leaves currentIndex at 0, so the result is the second item, or
		// the first item when the group has only one.
		int currentIndex = 0;
		for (int i = 0, size = currentItems.size(); i < size; ++i) {
			if (((FilterItem) currentItems.get(i)).itemId == currentId) {
				currentIndex = i;
				break;
			}
		}

		int nextIndex = currentIndex + 1;
		// Wraps past the end: in an eight-item group, index 7 gives 8, which resets to 0; a
		// one-item group returns the same id.
		if (nextIndex == currentItems.size()) {
			nextIndex = 0;
		}

		return ((FilterItem) currentItems.get(nextIndex)).itemId;
	}

	public static final int getPreviousId(int currentId) {
		// An id that is not found is treated as index 0, so the result is the last item.
		int currentIndex = 0;
		for (int i = 0, size = currentItems.size(); i < size; ++i) {
			if (((FilterItem) currentItems.get(i)).itemId == currentId) {
				currentIndex = i;
				break;
			}
		}

		int prevIndex = currentIndex - 1;
		// Wraps before the start: index 0 gives -1, which becomes size - 1, for example 7 in an
		// eight-item group.
		if (prevIndex < 0) {
			prevIndex = currentItems.size() - 1;
		}

		return ((FilterItem) currentItems.get(prevIndex)).itemId;
	}
    
    /**
     * Acts only on items in the current group; an id outside it is ignored even if the catalogue
     * has it.
     */
    public static void clearItemNewFlag(int id) {
        int index = indexOfCurrentId(id);
        if (index == -1) {
            return;
        }

        FilterItem item = (FilterItem) currentItems.get(index);
        // Writes only when the flag was set, so repeated calls cause no preference writes. The
        // change lands on the shared object, so groups built later also see it cleared.
        if (item.isNew) {
            item.isNew = false;
            SharedPrefsUtil.putBoolean(item.prefKey, false);
        }
    }
}
