/*
 * Turns an integer variant into a costume and paints it over the pixels of a 64x64 Minecraft skin.
 * roll seeds a Random from the variant and fills a Look, so one variant always yields one outfit,
 * and describe names that outfit from the same roll. paint walks every pixel: map, box and rect
 * tell it which limb, face and local coordinate the pixel is, the Base tables tell it which part
 * the original colour belongs to, and a brightness ratio against that part's reference colour
 * carries the original shading. Limb pixels go through clothes, which hands off to the medieval,
 * leg, overlay, tee and plaid helpers; null keeps or recolours a pixel and CLEAR makes it
 * transparent.
 */
package com.dratavia;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Paints a costume over a Minecraft player skin, in place, from a
 * variant number.
 *
 * An outfit is rolled from the variant, then every pixel of the base
 * skin that belongs to a known part (hair, skin, shirt, trousers, ...)
 * is recoloured. The brightness of the original pixel relative to the
 * part's reference colour is kept, so the shading of the base art
 * survives under the new palette.
 *
 * [paint] takes the 32-bit pixels and writes the costume into them;
 * reading and writing images is left to the caller.
 */
public final class SkinPainter {

    // Face indices used by box(): top, bottom, right, front, left, back.
    static final int TOP = 0;
    /**
     * Face numbers follow the order box() writes its six rects in; the colour helpers compare
     * face() against the raw numbers 0 to 5 rather than these names.
     */
    static final int BOTTOM = 1;
    static final int RIGHT = 2;
    static final int FRONT = 3;
    static final int LEFT = 4;
    static final int BACK = 5;

    /**
     * Parts a base colour can belong to; recolour maps each of them onto one colour of the Look.
     */
    enum Part {
        HAIR, BEARD, SKIN, LIPS, IRIS, SHIRT, TRIM, BELT, TROUSERS, SHOES
    }

    /** A base skin: which part each colour belongs to, and each part's reference colour. */
    record Base(Map<Integer, Part> parts, Map<Part, Integer> reference) {}

    /**
     * The colours of the default Steve skin.
     */
    static final Base STEVE = base(new Object[]{
            Part.HAIR, 0x332411, 0x2B1E0D, 0x3F2A15, 0x241808, 0x342512, 0x261A0A,
            Part.BEARD, 0x492510, 0x421D0A,
            Part.LIPS, 0x774235,
            Part.SKIN, 0x9B6349, 0xAA7259, 0xB3795E, 0xB7836B, 0x90593F, 0x8F5E3E, 0x815339, 0x94603E, 0x764B33, 0x6A4030,
            Part.IRIS, 0x523D89,
            Part.SHIRT, 0x00AFAF, 0x00A4A4, 0x049595, 0x058888, 0x037A7A, 0x00CCCC, 0x007F7F, 0x006868, 0x0ABCBC,
            Part.TROUSERS, 0x3A3189, 0x41359B, 0x463AA5,
            Part.SHOES, 0x4A4A4A, 0x555555, 0x3F3F3F, 0x373737, 0x282828,
    }, Map.of(
            Part.HAIR, 0x332411, Part.BEARD, 0x492510, Part.LIPS, 0x774235, Part.SKIN, 0xAA7259, Part.IRIS, 0x523D89,
            Part.SHIRT, 0x00AFAF, Part.TROUSERS, 0x41359B, Part.SHOES, 0x4A4A4A));

    /**
     * The colours of the default Alex skin.
     */
    static final Base ALEX = base(new Object[]{
            Part.HAIR, 0xE58D3F, 0xEB983F, 0xF3A858, 0xDE812E,
            Part.SKIN, 0xEFDABF, 0xEBD0B0, 0xDFC4A2, 0xD4B78F,
            Part.LIPS, 0xEFBBB1,
            Part.IRIS, 0x236224,
            Part.SHIRT, 0x8CBE8A, 0x7BB278, 0x71AB6E, 0x94C892, 0x86B984,
            Part.TRIM, 0x80825A, 0x94966B,
            Part.BELT, 0x2B5428, 0x183816,
            Part.TROUSERS, 0x64412C, 0x724E36, 0x7C573E, 0x6C462E, 0x755038, 0x5C3B27,
            Part.SHOES, 0x585858, 0x656565, 0x6F6F6F, 0x4F4F4F, 0x3F3F3F, 0x363636, 0x282828,
    }, Map.of(
            Part.HAIR, 0xEB983F, Part.SKIN, 0xEFDABF, Part.LIPS, 0xEFBBB1, Part.IRIS, 0x236224, Part.SHIRT, 0x8CBE8A,
            Part.TRIM, 0x80825A, Part.BELT, 0x2B5428, Part.TROUSERS, 0x7C573E, Part.SHOES, 0x656565));

    private static final int[] SKIN = {
            0xF3D9C2, 0xEFDABF, 0xE0B48E, 0xD09A6E, 0xC68642, 0xAA7259, 0x9B6349, 0x8D5524,
            0x6E3F22, 0x5A3220,
    };
    private static final int[] HAIR = {
            0x332411, 0x2A1A10, 0x1C1C20, 0x3B2414, 0x553319, 0x6A3A1A, 0x8C5A2B, 0xB0742F,
            0xD6A85A, 0xE3C27A, 0xEB983F, 0xA33A1E, 0x7A7A7A, 0xBDBDBD,
    };
    private static final int[] DYED = {0xD0508A, 0x3A6FD0, 0x8A4FD0, 0x2FB8B8};
    private static final int[] EYES = {0x523D89, 0x3B6FD8, 0x236224, 0x5A3A1E, 0x6A6A76, 0x8A6A2A, 0x2A1A10};

    /**
     * Shirt colours for tees, polos and overalls, and the pool that accent and under-shirt colours
     * are drawn from in roll; colourName lists every one of these values.
     */
    private static final int[] TEES = {
            0xE8E8E2, 0x2A2A2E, 0x8A8A90, 0x2C3E66, 0x3E5A3A, 0x7A1C30, 0xC8A040,
            0x6A8AB0, 0x5A6A3A, 0x6A4A32, 0x00AFAF, 0x8CBE8A, 0x9A3030,
    };
    /**
     * Per-garment palettes read by the top-colour switch in roll; a VEST draws its top from SUITS.
     */
    private static final int[] HOODIES = {0x8A8A90, 0x2A2A2E, 0x8A2A2A, 0x2C3E66, 0x3E5A3A, 0x5A6A7A, 0xC8B48A, 0x6A4A32};
    private static final int[] JACKETS = {0x2A2A2E, 0x5A3A22, 0x4A6A9A, 0x5A6A3A, 0x7A2A2A, 0x3A3A4A};
    private static final int[] SUITS = {0x22232A, 0x2C3E66, 0x4A4A52, 0x3A2A22, 0x5A2A2A};
    /**
     * A tie is drawn on every modern roll and drawn again by the waistcoat override.
     */
    private static final int[] TIES = {0xA8282A, 0x2C3E66, 0x3E6A3A, 0xD8B43A, 0x6A3D8A, 0x1E1E22};
    private static final int[] FLANNELS = {0xA8282A, 0x2C4A7A, 0x3E6A3A, 0x6A4A2A, 0x5A5A62};
    private static final int[] SWEATERS = {0xC8B48A, 0x7A1C30, 0x2C3E66, 0x3E6A3A, 0xE8E2D0, 0x8A5A3A, 0x4A4A52};
    /**
     * JEANS serves both overalls and jean legs; its last entry is the Steve base trouser
     * reference, as the last CHINOS entry is Alex's.
     */
    private static final int[] JEANS = {0x3A5A90, 0x2A3A60, 0x1E2230, 0x6A8AB8, 0x41359B};
    private static final int[] CHINOS = {0xC8B27A, 0x5A6A3A, 0x2C3E66, 0x6A4A2A, 0x4A4A52, 0x7C573E};
    private static final int[] JOGGERS = {0x5A5A62, 0x1E1E22, 0x2C3E66, 0x3E5A3A};
    private static final int[] TUNICS = {0x8CBE8A, 0x5A8AC0, 0xA8282A, 0xD8B43A, 0x6A3D8A, 0xE8742A, 0x00AFAF, 0xC8B48A};
    private static final int[] DRESSES = {0xA8282A, 0x2C3E66, 0x1E1E22, 0x3E6A3A, 0xD06A9A, 0x6A3D8A, 0xD8B43A};
    private static final int[] HATS = {0x8A2A2A, 0x2C3E66, 0x1E1E22, 0x3E5A3A, 0x6A4A2A, 0x5A5A62};
    /**
     * Sentinel for a transparent pixel. Colours in this class are 24-bit RGB values and never
     * negative, so -2 cannot collide with one, and it differs from the -1 that Look.cloak uses for
     * no cloak.
     */
    static final int CLEAR = -2;

    // Medieval palettes.
    private static final int LINEN = 0xE6DAC0;
    /**
     * Medieval dyes for tops, accents, skirts, cloaks and hoods. medievalColour names them by
     * position, so its name array must keep the same length and order: 11 entries each.
     */
    private static final int[] DYES = {
            0x8B4A2B, 0xA8812E, 0x3E5A8A, 0x3F5E36,
            0x8E2B2B, 0x9C8E78, 0x5C4430, 0x6B6B66, 0x5E3A5C, 0x2F4A4A, 0x7A6A3A,
    };
    /**
     * Leather tones, drawn separately for the jerkin, the belt and the shoes.
     */
    private static final int[] LEATHER = {0x6B4A2E, 0x5A3C24, 0x7A5634, 0x4A3220};
    private static final int[] HOSE = {0x4A3A2C, 0x3A3A36, 0x5C4430, 0x2F3A4A, 0x4E5A36, 0x6A2A2A, 0x6B6052};

    /**
     * Builds the colour-to-part lookup from a flat table in which each Part switches the current
     * part and every Integer after it is filed under that part, e.g. Part.BEARD, 0x492510,
     * 0x421D0A files both colours as BEARD. A colour listed twice ends up under the later part
     * because put overwrites. Keys are plain RGB without alpha, which is how paint looks them up.
     */
    private static Base base(Object[] table, Map<Part, Integer> reference) {
        Map<Integer, Part> parts = new HashMap<>();
        Part part = null;
        for (Object value : table) {
            if (value instanceof Part p) part = p;
            else parts.put((Integer) value, part);
        }
        return new Base(parts, reference);
    }

    /**
     * Uniform choice; repeating an entry weights it, so in roll TEE fills five of the sixteen
     * Steve slots. An empty array makes nextInt throw IllegalArgumentException.
     */
    static <T> T pick(Random r, T[] values) {
        return values[r.nextInt(values.length)];
    }

    /**
     * int[] twin of the generic pick, needed because a primitive array cannot bind to T[].
     */
    static int pick(Random r, int[] values) {
        return values[r.nextInt(values.length)];
    }

    /** Roll the whole outfit from one number. */
    public static Look roll(int variant) {
        // The variant is widened to long and mixed into the seed, so the same variant always
        // replays the same sequence of draws. Every later value depends on the order and number of
        // r calls before it, so adding, removing or reordering a draw changes the outfit of
        // existing variants.
        Random r = new Random(variant * 0x9E3779B97F4A7C15L + 0x5DEECE66DL);
        Look l = new Look();
        // seed feeds the per-pixel noise in hash, the tee print and the choices that test its
        // bits.
        l.seed = r.nextInt();
        // Odd variants use the Alex base with 3-pixel arms, even ones Steve: variant 5 gives Alex,
        // 4 gives Steve.
        l.alex = (variant & 1) == 1;
        // Skin is the chosen base's own reference skin colour, so hands, necks and collar gaps
        // painted from l.skin match the untouched face.
        l.skin = l.alex ? 0xEFDABF : 0xAA7259;
        l.hair = 0x332411;
        l.eyes = 0x523D89;
        l.hairStyle = Hair.CLASSIC;
        l.facial = Facial.BEARD;

        // Weighted lists: for Alex TUNIC and TEE each take 3 of 16 slots; for Steve TEE takes 5 of
        // 16.
        l.outfit = l.alex
                ? pick(r, new Outfit[]{Outfit.TUNIC, Outfit.TUNIC, Outfit.TUNIC, Outfit.TEE, Outfit.TEE, Outfit.TEE, Outfit.POLO,
                                     Outfit.HOODIE, Outfit.HOODIE, Outfit.FLANNEL, Outfit.FLANNEL, Outfit.JACKET, Outfit.JACKET,
                                     Outfit.SWEATER, Outfit.SWEATER, Outfit.OVERALLS})
                : pick(r, new Outfit[]{Outfit.TEE, Outfit.TEE, Outfit.TEE, Outfit.TEE, Outfit.TEE, Outfit.POLO, Outfit.POLO,
                                     Outfit.HOODIE, Outfit.HOODIE, Outfit.FLANNEL, Outfit.FLANNEL, Outfit.JACKET, Outfit.JACKET,
                                     Outfit.SWEATER, Outfit.VEST, Outfit.OVERALLS});
        // Drawn for every outfit, not just tees, so the draws after it stay in step whatever the
        // outfit is.
        l.tee = pick(r, Tee.values());

        // The base's own shirt colour, kept one time in three for tunics and one in four for the
        // default branch.
        int own = l.alex ? 0x8CBE8A : 0x00AFAF;
        l.top = switch (l.outfit) {
            case HOODIE -> pick(r, HOODIES);
            case JACKET -> pick(r, JACKETS);
            case FLANNEL -> pick(r, FLANNELS);
            case SWEATER -> pick(r, SWEATERS);
            case VEST -> pick(r, SUITS);
            // The nextInt call is always made and pick only runs when it misses, so the number of
            // draws consumed differs between branches.
            case TUNIC -> r.nextInt(3) == 0 ? own : pick(r, TUNICS);
            default -> r.nextInt(4) == 0 ? own : pick(r, TEES);
        };
        // The accent is redrawn until it lies at least 60 from the top in RGB distance; an exact
        // repeat has distance 0 and fails the same test. TEES holds a near-white and a near-black
        // about 323 apart, so any top is at least 60 from one of them and the loop ends with
        // probability 1.
        do l.accent = pick(r, TEES);
        while (l.accent == l.top || distance(l.accent, l.top) < 60);
        // Vests always show the off-white shirt; other outfits take the own shirt colour one time
        // in three, otherwise a TEES colour.
        l.under = l.outfit == Outfit.VEST ? 0xEDEDE8 : r.nextInt(3) == 0 ? own : pick(r, TEES);
        // An under-shirt within 60 of the top is replaced by the off-white.
        if (distance(l.under, l.top) < 60) l.under = 0xEDEDE8;
        l.tie = pick(r, TIES);

        // Overalls force jeans. Otherwise joggers one time in five and a coin toss between jeans
        // and chinos; the short-circuit skips the nextInt(5) draw for overalls.
        l.legs = l.outfit == Outfit.OVERALLS ? Legs.JEANS
                : r.nextInt(5) == 0 ? Legs.JOGGERS : r.nextBoolean() ? Legs.JEANS : Legs.CHINOS;
        // Half the time the legs keep the base's own trouser reference colour; overalls always
        // draw from JEANS.
        l.legColour = l.outfit == Outfit.OVERALLS ? pick(r, JEANS)
                : r.nextBoolean() ? (l.alex ? 0x7C573E : 0x41359B)
                : switch (l.legs) {
            case JEANS -> pick(r, JEANS);
            case JOGGERS -> pick(r, JOGGERS);
            default -> pick(r, CHINOS);
        };

        // Alex gets boots when the coin lands true or, failing that, on a 1 in 4 roll, 1/2 + 1/2 *
        // 1/4 = 5/8 in all; Steve skips the coin and gets boots 1 in 4. The coin is only drawn for
        // Alex.
        l.shoes = (l.alex && r.nextBoolean()) || r.nextInt(4) == 0 ? Shoes.BOOTS : Shoes.SNEAKERS;
        // Half the shoes keep the base's own shoe reference colour; otherwise boots and sneakers
        // draw from their own short lists.
        l.shoeColour = r.nextBoolean() ? (l.alex ? 0x656565 : 0x4A4A4A)
                : l.shoes == Shoes.BOOTS ? pick(r, new int[]{0x5A3A22, 0x3A2A1A})
                : pick(r, new int[]{0xE8E8E8, 0x2A2A2E, 0x8A2A2A});
        l.belt = pick(r, new int[]{0x3A2616, 0x1E1E22, 0x5A3A20});
        // A watch one time in five; clothes paints it on the left wrist.
        l.watch = r.nextInt(5) == 0;

        // Bit 20 of the variant overrides the rolled clothes with a formal waistcoat look after
        // the normal roll; only top and tie are drawn afresh.
        if ((variant & 0x100000) != 0) {
            l.outfit = Outfit.VEST;
            l.top = pick(r, new int[]{0x22232A, 0x2C3E66, 0x3A2A22, 0x1E3A2A, 0x4A1E2A});
            l.under = 0xEDEDE8;
            l.tie = pick(r, TIES);
            l.legs = Legs.CHINOS;
            l.legColour = 0x1E1E22;
            l.shoes = Shoes.DRESS;
            l.shoeColour = 0x1E1E22;
            l.belt = 0x1E1E22;
            l.watch = false;
        }
        // Bit 21 dresses the look in an all-dark hoodie, jeans and boots. It runs after the
        // waistcoat block, so with both bits set these fields win while the waistcoat's under and
        // tie stay. The robber flag also switches paint to its own head branch.
        if ((variant & 0x200000) != 0) {
            l.robber = true;
            l.outfit = Outfit.HOODIE;
            l.top = 0x1A1A1E;
            l.accent = 0x2A2A30;
            l.legs = Legs.JEANS;
            l.legColour = 0x1C1C20;
            l.shoes = Shoes.BOOTS;
            l.shoeColour = 0x151518;
            l.belt = 0x151518;
            l.watch = false;
        }

        // The medieval pass draws from a second Random seeded from the variant alone, so its
        // choices do not shift with the number of draws made above. Medieval.is decides whether it
        // runs.
        if (Medieval.is(variant)) medieval(l, new Random(variant * 0x4F9939F508L + 0x1EF1565BD5L), variant);
        return l;
    }

    /**
     * Replaces the modern costume with period garb: modern accessories are switched off, colours
     * come from DYES, LEATHER, HOSE and LINEN, then the garment is chosen by base, and the keeper
     * and robber overrides run last. It keeps alex and robber from roll and reads the variant only
     * for bit 20.
     */
    private static void medieval(Look l, Random r, int variant) {
        l.medieval = true;
        l.watch = false;
        l.necklace = false;
        l.glasses = false;
        l.shades = false;
        l.headphones = false;
        l.hat = 0;

        l.top = pick(r, DYES);
        // The accent is redrawn until it lies at least 50 from the top.
        do l.accent = pick(r, DYES);
        while (distance(l.accent, l.top) < 50);
        // One shirt in three is the linen darkened to 92%.
        l.under = r.nextInt(3) == 0 ? mul(LINEN, 0.92f) : LINEN;
        l.leather = pick(r, LEATHER);
        // The belt is its own leather draw, darkened to 80%, so it need not match l.leather.
        l.belt = mul(pick(r, LEATHER), 0.8f);
        l.legColour = pick(r, HOSE);
        l.shoeColour = pick(r, LEATHER);
        l.shoes = r.nextInt(3) == 0 ? Shoes.DRESS : Shoes.BOOTS;
        l.legs = Legs.JEANS; // leg/trouser region is hose under any garb

        // Alex: kirtle 2 in 4, bodice and tunic 1 in 4 each. Kirtle and bodice switch the legs to
        // a skirt, the kirtle's skirt matching the top and the bodice's drawn as its own dye.
        if (l.alex) {
            l.outfit = pick(r, new Outfit[]{Outfit.KIRTLE, Outfit.KIRTLE, Outfit.BODICE, Outfit.TUNIC});
            if (l.outfit != Outfit.TUNIC) {
                l.legs = Legs.SKIRT;
                l.legColour = l.outfit == Outfit.BODICE ? pick(r, DYES) : l.top;
            }
            // Only Alex rolls an apron here; Steve gets one only through the keeper override.
            l.apron = r.nextInt(3) == 0;
        } else {
            // Steve: tunic and jerkin 2 in 5 each, doublet 1 in 5.
            l.outfit = pick(r, new Outfit[]{Outfit.TUNIC, Outfit.TUNIC, Outfit.JERKIN, Outfit.JERKIN, Outfit.DOUBLET});
        }

        // Cloak over everything, or a hood; -1 means no cloak.
        l.cloak = r.nextInt(4) == 0 ? mul(pick(r, DYES), 0.85f) : -1;
        // A hood one time in four, split evenly between 1, which shares the cloak colour when
        // there is a cloak, and 2, which is linen.
        l.hood = r.nextInt(4) == 0 ? (r.nextBoolean() ? 1 : 2) : 0;
        // hoodColour is filled even with no hood, drawing a dye in that case; medievalHead ignores
        // it when hood is 0.
        l.hoodColour = l.hood == 2 ? mul(LINEN, 0.95f) : l.cloak != -1 ? l.cloak : mul(pick(r, DYES), 0.9f);

        // Bit 20 turns any medieval roll into the linen-and-apron keeper, with no cloak or hood.
        if ((variant & 0x100000) != 0) {
            l.outfit = Outfit.KEEPER;
            l.top = LINEN; l.under = LINEN; l.accent = 0xD8CCB0;
            l.legs = Legs.JEANS; l.legColour = 0x4A3A2C;
            l.shoes = Shoes.BOOTS; l.shoeColour = 0x4A3220;
            l.cloak = -1; l.hood = 0; l.apron = true;
        }
        // The robber flag set in roll carries over: dark tunic, cloak and hood 1. It runs after
        // the keeper block, so it wins where both apply, taking the apron away and recolouring
        // legs and shoes.
        if (l.robber) {
            l.outfit = Outfit.TUNIC;
            l.top = 0x2A2622; l.accent = 0x3A342C;
            l.legColour = 0x221E1A; l.shoeColour = 0x2A1E14;
            l.cloak = 0x1E1C1A; l.hood = 1; l.hoodColour = 0x1E1C1A;
            l.apron = false;
        }
    }

    /**
     * Head colours for a hooded medieval look, for overlay pixels only; null leaves the pixel as
     * it is. Top and back take the hood colour with the back's bottom row shaded, sides shade
     * their bottom row, and the front keeps only a frame of row 0 and columns 0 and 7 down to row
     * 6, at 92%; every other front pixel is CLEAR so the face shows. Front x=0, y=3 gives mul(c,
     * 0.92f), while x=3, y=3 gives CLEAR.
     */
    private static Integer medievalHead(Look l, Spot s) {
        if (!s.layer() || l.hood == 0) return null;
        int f = s.face(), x = s.x(), y = s.y();
        int c = l.hoodColour;
        return switch (f) {
            case 0, 5 -> f == 5 && y == 7 ? mul(c, 0.85f) : c;
            case 2, 4 -> y == 7 ? mul(c, 0.85f) : c;
            case 3 -> y == 0 || ((x == 0 || x == 7) && y <= 6) ? mul(c, 0.92f) : CLEAR;
            default -> CLEAR;
        };
    }

    /**
     * Body and arm colours for medieval looks, reached through clothes for non-leg limbs. Overlay
     * pixels carry the cloak and the apron and are otherwise cleared. On the base layer the arms
     * get a sleeve and a hand, and the body a garment chosen by outfit, followed by a belt row and
     * a base-layer apron.
     */
    private static Integer medievalClothes(Look l, Spot s, Part part) {
        Limb limb = s.limb();
        boolean arm = limb == Limb.RARM || limb == Limb.LARM;
        int f = s.face(), x = s.x(), y = s.y();
        if (s.layer()) {
            if (l.cloak != -1) {
                int c = l.cloak;
                // On the body the cloak covers the top, the back and the side faces from 2 pixels
                // behind the front edge; faces other than the top shade row 11 as the hem.
                if (!arm && (f == 5 || f == 0 || ((f == 2 || f == 4) && s.fromFront() >= 2))) {
                    return y == 11 && f != 0 ? mul(c, 0.8f) : c;
                }
                // On the arms it covers the top and back faces and the shoulder rows 0 to 2, with
                // row 2 shaded; the bottom face stays out.
                if (arm && (f == 0 || f == 5 || (y <= 2 && f != 1))) return y == 2 ? mul(c, 0.85f) : c;
            }
            // Overlay apron on the body front from row 5 down, columns 1 to 6, its top row shaded;
            // keepers get their own apron colour.
            if (!arm && l.apron && f == 3 && y >= 5 && x >= 1 && x <= 6) {
                int apron = l.outfit == Outfit.KEEPER ? 0x8A6A44 : LINEN;
                return y == 5 ? mul(apron, 0.85f) : apron;
            }
            return part == Part.HAIR ? null : CLEAR;
        }
        if (arm) {
            // The hand is the bottom face plus row 11. Skin and transparent pixels there are kept;
            // any other part becomes skin at 95%.
            boolean hand = f == 1 || y >= 11;
            if (hand) return part == Part.SKIN ? null : part == null ? null : mul(l.skin, 0.95f);
            // Jerkin, bodice and keeper sleeves take the under-shirt colour; every other garment's
            // sleeves take the top.
            int sleeve = switch (l.outfit) {
                case JERKIN, BODICE, KEEPER -> l.under;
                case DOUBLET -> l.top;
                default -> l.top;
            };
            // Keeper sleeves stop at row 6 with a shaded linen cuff and bare arm below; other
            // sleeves shade a cuff on row 10, and doublets brighten their first two rows.
            return l.outfit == Outfit.KEEPER && y >= 6
                    ? (y == 6 ? mul(LINEN, 0.85f) : l.skin)
                    : y == 10 ? mul(sleeve, 0.85f) : l.outfit == Outfit.DOUBLET && y <= 1 ? mul(sleeve, 1.1f) : sleeve;
        }
        // Body.
        int cx = switch (l.outfit) {
            // Jerkin: leather with a lace line down front columns 3 and 4, dark leather on even
            // rows up to 7 and shirt between, plus an open neck on row 0, columns 2 to 5.
            case JERKIN -> {
                int colour = f == 3 && (x == 3 || x == 4)
                        ? ((y % 2 == 0 && y <= 7) ? mul(l.leather, 0.6f) : l.under) : l.leather;
                if (f == 3 && y == 0 && x >= 2 && x <= 5) colour = l.under;
                yield colour;
            }
            // Doublet: a shaded front placket on columns 3 and 4 with a 0xC8A848 pixel on odd rows
            // of column 3, and a shaded row 0 on every face but the bottom.
            case DOUBLET -> {
                int colour = f == 3 && (x == 3 || x == 4)
                        ? (y % 2 == 1 && x == 3 ? 0xC8A848 : mul(l.top, 0.82f)) : l.top;
                if (y == 0 && f != 1) colour = mul(l.top, 0.75f);
                yield colour;
            }
            // Kirtle: linen and dark lacing alternate down the front centre to row 6, under a
            // linen neckline across columns 1 to 6.
            case KIRTLE -> {
                int colour = f == 3 && (x == 3 || x == 4) && y <= 6
                        ? (y % 2 == 0 ? mul(l.top, 0.55f) : LINEN) : l.top;
                if (f == 3 && y == 0 && x >= 1 && x <= 6) colour = LINEN;
                yield colour;
            }
            // Bodice: under-shirt on row 0 everywhere and row 1 at the front, skirt colour below
            // row 8, leather elsewhere with linen lacing on even rows of the front centre. &&
            // binds tighter than ||, so the first test reads (y <= 1 && f == 3) || y == 0.
            case BODICE -> y <= 1 && f == 3 || y == 0 ? l.under
                    : (y > 8 ? l.legColour : (f == 3 && (x == 3 || x == 4) && y % 2 == 0 ? LINEN : mul(l.leather, 0.9f)));
            // Keeper: linen shirt with skin at the neck, an apron from row 3 down on front columns
            // 1 to 6, and straps on columns 1 and 6 of front and back up to row 2.
            case KEEPER -> {
                int colour = f == 3 && y == 0 && (x == 3 || x == 4) ? mul(l.skin, 0.95f) : l.under;
                if (f == 3 && x >= 1 && x <= 6 && y >= 3) {
                    colour = y == 3 ? 0x6E5236 : 0x8A6A44;
                }
                if ((f == 3 && (x == 1 || x == 6) || f == 5 && (x == 1 || x == 6)) && y <= 2) {
                    colour = 0x5A4630; // apron straps over the shoulders
                }
                yield colour;
            }
            // Tunic and any other garment: skin at the neck opening, the accent just below it, and
            // a shaded hem on row 11.
            default -> {
                int colour = f == 3 && y <= 1 && x >= 3 && x <= 4
                        ? (y == 0 ? mul(l.skin, 0.95f) : l.accent) : l.top;
                if (y == 11) colour = mul(l.top, 0.82f);
                yield colour;
            }
        };
        // Belt row 9 with a 0xB0A070 pixel at front column 3, for every garment but bodice and
        // keeper; it runs after the switch so it overwrites the garment there.
        if (y == 9 && l.outfit != Outfit.BODICE && l.outfit != Outfit.KEEPER) cx = (f == 3 && x == 3 ? 0xB0A070 : l.belt);
        // The base-layer apron runs last so it covers the belt on columns 1 to 6; the keeper's
        // apron is already drawn by its own case.
        if (l.apron && l.outfit != Outfit.KEEPER && f == 3 && y >= 6 && x >= 1 && x <= 6) {
            cx = y == 6 ? mul(LINEN, 0.85f) : LINEN;
        }
        return cx;
    }

    /**
     * Leg colours for medieval looks. Overlay pixels carry a skirt down to row 9, the keeper apron
     * or a tunic hem; any other overlay pixel is cleared when it has a part and left alone when
     * transparent. On the base layer the bottom face is the sole, footwear fills the lower rows,
     * then skirt or hose fill the rest.
     */
    private static Integer medievalLegs(Look l, Spot s, Part part) {
        int f = s.face(), x = s.x(), y = s.y();
        boolean skirt = l.legs == Legs.SKIRT;
        if (s.layer()) {
            if (skirt && f != 0 && f != 1 && y <= 9) {
                // An apron over the skirt's front reaches row 7 with its bottom row shaded; the
                // skirt shades row 9.
                return l.apron && f == 3 && y <= 7 ? (y == 7 ? mul(LINEN, 0.85f) : LINEN)
                        : (y == 9 ? mul(l.legColour, 0.8f) : l.legColour);
            }
            if (!skirt && l.outfit == Outfit.KEEPER && f == 3 && y <= 7) {
                return y == 7 ? 0x6E5236 : 0x8A6A44;
            }
            // Tunic and doublet hems hang over the top two rows of the legs.
            if (!skirt && (l.outfit == Outfit.TUNIC || l.outfit == Outfit.DOUBLET)
                    && f != 0 && f != 1 && y <= 1) {
                return y == 1 ? mul(l.top, 0.82f) : l.top;
            }
            return part != null ? CLEAR : null;
        }
        // Boots rise to row 6 of the 12-row leg and other shoes to row 10; a boot's first row is
        // brightened as its top edge.
        int bootFrom = l.shoes == Shoes.BOOTS ? 6 : 10;
        if (f == 1) return mul(l.shoeColour, 0.7f);
        if (f != 0 && y >= bootFrom) {
            return y == bootFrom && l.shoes == Shoes.BOOTS ? mul(l.shoeColour, 1.15f) : l.shoeColour;
        }
        if (skirt && y <= 9 && f != 0) {
            return y == 9 ? mul(l.legColour, 0.8f) : l.legColour;
        }
        // Hose shade column 1 of the side faces as a seam.
        return (f == 2 || f == 4) && x == 1 ? mul(l.legColour, 0.9f) : l.legColour;
    }

    /**
     * A short description of the outfit a variant rolls, by its main
     * garment and colour.
     */
    public static String describe(int variant) {
        // Rolls the same Look that paint would use, so the text matches the painted variant.
        Look l = roll(variant);
        if (l.medieval) {
            String garb = switch (l.outfit) {
                case JERKIN -> "leather jerkin"; case DOUBLET -> "doublet";
                case KIRTLE -> "kirtle"; case BODICE -> "bodice";
                case KEEPER -> "apron"; default -> "tunic";
            };
            // Medieval names prefer the cloak, then the jerkin by material alone, then the top
            // colour with the garment word.
            return l.cloak != -1 ? "the one in the " + medievalColour(l.cloak) + " cloak"
                    : l.outfit == Outfit.JERKIN ? "the one in the leather jerkin"
                    : "the one in the " + medievalColour(l.top) + " " + garb;
        }
        String what = switch (l.outfit) {
            case HOODIE -> "hoodie"; case JACKET -> "jacket"; case FLANNEL -> "flannel";
            case OVERALLS -> "overalls"; case SWEATER -> "sweater"; case POLO -> "polo";
            case VEST -> "waistcoat"; case TUNIC -> "tunic";
            default -> l.tee == Tee.STRIPES ? "striped shirt" : "shirt";
        };
        // Overalls are named without a colour; the rest use colourName of the top. A robber rolls
        // top 0x1A1A1E, whose nearest entry is 0x22232A at distance 17, so it reads "the one in
        // the black hoodie".
        return l.outfit == Outfit.OVERALLS ? "the one in overalls"
                : "the one in the " + colourName(l.top) + " " + what;
    }

    /**
     * Names a medieval colour by its nearest DYES entry, comparing against each dye both as is and
     * at 85%, since cloaks are stored as mul(dye, 0.85f). A cloak made from 0x8E2B2B matches its
     * darkened form at distance 0 and reads "madder-red". names must stay index-aligned with DYES.
     */
    private static String medievalColour(int c) {
        String[] names = {"russet", "ochre", "woad-blue", "green", "madder-red",
                "undyed", "brown", "grey", "plum", "dark teal", "mustard"};
        // The strict < keeps the first entry on ties, and the first comparison always beats
        // MAX_VALUE.
        String best = "dark"; double bestD = Double.MAX_VALUE;
        for (int i = 0; i < DYES.length; i++) {
            double d = Math.min(distance(c, DYES[i]), distance(c, mul(DYES[i], 0.85f)));
            if (d < bestD) { bestD = d; best = names[i]; }
        }
        return best;
    }

    /**
     * Nearest-colour lookup over the modern palettes; several values share one word, and on a tie
     * the earlier row wins because the comparison is strict.
     */
    private static String colourName(int c) {
        Object[][] names = {
                {0xE8E8E2, "white"}, {0x2A2A2E, "black"}, {0x8A8A90, "grey"}, {0x2C3E66, "navy"},
                {0x3E5A3A, "green"}, {0x7A1C30, "maroon"}, {0xC8A040, "yellow"}, {0x6A8AB0, "blue"},
                {0x5A6A3A, "olive"}, {0x6A4A32, "brown"}, {0x00AFAF, "teal"}, {0x8CBE8A, "mint"},
                {0x9A3030, "red"}, {0xA8282A, "red"}, {0xC8B48A, "tan"}, {0x5A3A22, "brown"},
                {0x4A6A9A, "denim"}, {0x2C4A7A, "blue"}, {0x22232A, "black"},
                {0x4A4A52, "grey"}, {0xE8E2D0, "cream"}, {0x5A6A7A, "grey"}, {0x3A2A22, "brown"},
                {0x5A2A2A, "maroon"}, {0x8A2A2A, "red"}, {0x7A2A2A, "red"}, {0x3A3A4A, "charcoal"},
        };
        String best = "dark";
        double bestD = Double.MAX_VALUE;
        for (Object[] n : names) {
            double d = distance(c, (Integer) n[0]);
            if (d < bestD) { bestD = d; best = (String) n[1]; }
        }
        return best;
    }

    /**
     * The body box a pixel belongs to; paint gives head pixels their own branches and clothes
     * sends leg pixels to the leg helpers.
     */
    enum Limb { HEAD, BODY, RARM, LARM, RLEG, LLEG }

    /**
     * What one texture pixel is.
     */
    record Spot(Limb limb, int face, int x, int y, int w, int h, boolean layer) {
        boolean side() {
            return face == 2 || face == 4 || face == 3 || face == 5;
        }

        /**
         * Columns between this pixel and the front edge of a side face. box lays RIGHT out to the
         * left of FRONT and LEFT to its right, so on RIGHT the front edge is the last column and x
         * is mirrored, while on LEFT it is column 0. On a head RIGHT face with w 8, x 7 gives 0.
         */
        int fromFront() {
            return face == 2 ? w - 1 - x : x;
        }
    }

    /**
     * The vanilla 64x64 skin map for either arm width, pixel by pixel.
     */
    static Spot[] map(boolean slim) {
        // One Spot per pixel of the 4096-entry texture, indexed y * 64 + x; pixels outside every
        // box stay null and paint leaves them alone.
        Spot[] spots = new Spot[64 * 64];
        // Slim (Alex) arms are 3 pixels wide, classic ones 4.
        int arm = slim ? 3 : 4;
        // Each limb has a base box and an overlay box at its own texture offset; the head's
        // overlay starts at (32, 0).
        box(spots, Limb.HEAD, 0, 0, 8, 8, 8, false);
        box(spots, Limb.HEAD, 32, 0, 8, 8, 8, true);
        box(spots, Limb.BODY, 16, 16, 8, 12, 4, false);
        box(spots, Limb.BODY, 16, 32, 8, 12, 4, true);
        box(spots, Limb.RARM, 40, 16, arm, 12, 4, false);
        box(spots, Limb.RARM, 40, 32, arm, 12, 4, true);
        box(spots, Limb.LARM, 32, 48, arm, 12, 4, false);
        box(spots, Limb.LARM, 48, 48, arm, 12, 4, true);
        box(spots, Limb.RLEG, 0, 16, 4, 12, 4, false);
        box(spots, Limb.RLEG, 0, 32, 4, 12, 4, true);
        box(spots, Limb.LLEG, 16, 48, 4, 12, 4, false);
        box(spots, Limb.LLEG, 0, 48, 4, 12, 4, true);
        return spots;
    }

    /**
     * Lays out the six faces of a w by h by d box whose net starts at (u, v). For the head, u=0,
     * v=0, w=h=d=8: top at (8,0), bottom (16,0), right (0,8), front (8,8), left (16,8), back
     * (24,8). For the body, u=16, v=16, w=8, h=12, d=4, the front lands at (20,20), 8 by 12.
     */
    private static void box(Spot[] spots, Limb limb, int u, int v, int w, int h, int d, boolean layer) {
        // Minecraft's unwrap of a box: top, bottom, right, front, left, back.
        rect(spots, limb, TOP, u + d, v, w, d, layer);
        rect(spots, limb, BOTTOM, u + d + w, v, w, d, layer);
        rect(spots, limb, RIGHT, u, v + d, d, h, layer);
        rect(spots, limb, FRONT, u + d, v + d, w, h, layer);
        rect(spots, limb, LEFT, u + d + w, v + d, d, h, layer);
        rect(spots, limb, BACK, u + d + w + d, v + d, w, h, layer);
    }

    /**
     * Stores coordinates local to the face's top-left corner together with the face size that
     * fromFront needs; a later box would overwrite an earlier one where they overlap.
     */
    private static void rect(Spot[] spots, Limb limb, int face, int x0, int y0, int w, int h, boolean layer) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                spots[(y0 + y) * 64 + x0 + x] = new Spot(limb, face, x, y, w, h, layer);
            }
        }
    }

    /**
     * Write the costume over the skin, in place.
     *
     * Pixels the costume does not touch keep their original value.
     */
    public static void paint(int[] px, Look l) {
        // px must hold the 4096 pixels of a 64x64 skin in row-major ARGB order to line up with
        // map, and the Look must come from roll.
        Base base = l.alex ? ALEX : STEVE;
        Spot[] spots = map(l.alex);
        // Colour decisions read this copy of the input while px is being written.
        int[] original = px.clone();
        for (int i = 0; i < px.length; i++) {
            Spot s = spots[i];
            int argb = original[i];
            int a = (argb >>> 24), rgb = argb & 0xFFFFFF;
            // Transparent pixels get no part, and the lookup drops alpha because the Base tables
            // key on RGB only.
            Part part = a == 0 ? null : base.parts().get(rgb);
            // Each part keeps the tint and the relief of the original art,
            // only the colour is switched.
            float shade = part == null
                    ? 1.0f + (hash(l.seed, i, 3) - 0.5f) * 0.12f
                    : lum(rgb) / lum(base.reference().get(part));
            // Known parts keep their brightness relative to the reference: Steve's shirt pixel
            // 0x007F7F has lum 89.9 against 123.5 for 0x00AFAF, so the new top is painted at about
            // 0.73. Unknown pixels get hash noise between 0.94 and 1.06. The +1 in lum keeps the
            // divisor above zero, and the ratio is then held to 0.6 to 1.4.
            shade = Math.max(0.6f, Math.min(1.4f, shade));
            // Medieval heads without the robber flag take medievalHead; CLEAR wipes an overlay
            // pixel but keeps a base one. Head pixels of every other look match none of the
            // branches and keep their colour.
            if (s != null && s.limb() == Limb.HEAD && l.medieval && !l.robber) {
                Integer hc = medievalHead(l, s);
                if (hc != null) px[i] = hc == CLEAR ? (s.layer() ? 0 : px[i])
                        : 0xFF000000 | mul(hc, shade);
            } else if (s != null && s.limb() == Limb.HEAD && l.robber) {
                int f = s.face(), y = s.y();
                if (s.layer()) {
                    px[i] = (f == 0 || (f != 1 && y <= 1)) ? 0xFF121214 : 0; // dark cap on the overlay
                } else if (f != 3 || (y != 3 && y != 4)) {
                    px[i] = 0xFF000000 | mul(0x1E1E22, shade);
                }
            } else if (s != null && s.limb() != Limb.HEAD) {
                Integer c = clothes(l, s, part, i);
                if (c == null) {
                    if (part == null || part == Part.SKIN || part == Part.HAIR) continue;
                    c = recolour(l, part);
                }
                px[i] = c == CLEAR ? 0 : 0xFF000000 | mul(c, shade);
            }
        }
    }

    /**
     * The new colour for a part of the base skin.
     */
    private static int recolour(Look l, Part part) {
        // Default colour for each base part when clothes returns null; paint only asks for parts
        // other than HAIR and SKIN. BEARD is skin-toned for clean and moustache faces, blends 35%
        // hair into skin for stubble and uses darkened hair otherwise; LIPS blend 30% red into
        // darkened skin.
        return switch (part) {
            case HAIR -> l.hair;
            case BEARD -> switch (l.facial) {
                case CLEAN, MUSTACHE -> mul(l.skin, 0.9f);
                case STUBBLE -> mix(mul(l.skin, 0.9f), l.hair, 0.35f);
                default -> mul(l.hair, 0.85f);
            };
            case SKIN -> l.skin;
            case LIPS -> mix(mul(l.skin, 0.8f), 0xB04848, 0.3f);
            case IRIS -> l.eyes;
            case SHIRT -> l.top;
            case TRIM -> l.accent;
            case BELT -> l.belt;
            case TROUSERS -> l.legColour;
            case SHOES -> l.shoeColour;
        };
    }

    private static Integer head(Look l, Spot s, Part part, int i) {
        int f = s.face(), x = s.x(), y = s.y();
        int hair = l.hair, skin = l.skin;
        boolean curls = hash(l.seed, i, 9) < 0.5f;

        if (!s.layer()) {
            // Base layer: hair styles and facial hair.
            if (part == Part.HAIR) {
                switch (l.hairStyle) {
                    case BUZZ:
                        return f == 0 ? mix(skin, hair, 0.7f) : mix(skin, hair, 0.55f);
                    case BALD:
                        if (f == 0 || f == 3 || y <= 2) return mul(skin, 1.02f);
                        break;
                    case MOHAWK:
                        boolean crest = (f == 0 && (x == 3 || x == 4)) || (f == 5 && (x == 3 || x == 4))
                                || (f == 3 && (x == 3 || x == 4));
                        if (crest) break;
                        return mix(skin, hair, 0.2f); // shaved sides show through
                    default:
                }
            }
            if (!l.alex && l.facial == Facial.MUSTACHE && f == 3 && y == 6 && x >= 2 && x <= 5)
                return mul(hair, 0.85f);
            if (!l.alex && l.facial == Facial.BIG_BEARD && f == 1) return mul(hair, 0.85f);
            return null;
        }

        // Overlay: glasses, hat, headphones and earring come before hair and beard.
        if (l.glasses || l.shades) {
            int frame = l.shades ? 0x15151A : ((l.seed & 1) == 0 ? 0x1E1E22 : 0x6A4A2A);
            if (f == 3 && y == 4 && (x == 0 || x == 3 || x == 4 || x == 7)) return frame;
            if (l.shades && f == 3 && y == 4) return x == 1 || x == 5 ? 0x3A3A48 : 0x15151A; // tint + gloss
            if (!l.shades && f == 3 && y == 3 && x != 0 && x != 7 && x != 3 && x != 4)
                return frame;
            if ((f == 2 || f == 4) && y == 4 && s.fromFront() <= 2) return frame;
        }

        if (l.hat > 0) {
            int hi = l.hatColour, lo = mul(hi, 0.78f);
            if (f == 0) return hi; // the crown belongs to the hat
            if (l.hat == 1) { // cap
                if (f == 3 && y == 0 && (x == 3 || x == 4)) return l.accent;
                if (f != 1 && y <= 1) return y == 1 && f == 3 ? lo : hi;
            } else if (f != 1 && y <= 2) {
                return y == 2 ? lo : hi; // darker band at the brim
            }
        }
        if (l.headphones) {
            if (f == 0 && (y == 3 || y == 4)) return 0x2A2A2E; // headband
            if ((f == 2 || f == 4) && y >= 3 && y <= 5 && s.fromFront() >= 2 && s.fromFront() <= 4)
                return y == 4 && s.fromFront() == 3 ? 0xA8282A : 0x2A2A2E; // cup plus its red stripe
        }
        if (l.earring && f == 4 && y == 6 && s.fromFront() == 3) return 0xE3C063;

        switch (l.hairStyle) {
            case VOLUME:
                if ((f == 0 && curls) || (f == 3 && y == 0 && x != 3) || ((f == 2 || f == 4 || f == 5) && y <= 1))
                    return mul(hair, 1.05f);
                break;
            case LONG:
                if (f == 5 || ((f == 2 || f == 4) && s.fromFront() >= 1) || (f == 0 && y <= 2))
                    return mul(hair, 1.05f);
                break;
            case MOHAWK:
                if ((f == 0 && (x == 3 || x == 4)) || (f == 3 && y == 0 && (x == 3 || x == 4))
                        || (f == 5 && y <= 2 && (x == 3 || x == 4))) return mul(hair, 1.05f);
                break;
            case AFRO:
                if (f == 0 || (f == 5 && y <= 6) || ((f == 2 || f == 4) && y <= 5) || (f == 3 && y <= 1))
                    return curls ? mul(hair, 1.1f) : mul(hair, 0.92f);
                break;
            case BUN:
                if ((f == 0 && y <= 2 && (x == 3 || x == 4)) || (f == 5 && y <= 1 && x >= 2 && x <= 5))
                    return mul(hair, 1.05f);
                break;
            case CURLY:
                if ((f == 0 || ((f == 2 || f == 4 || f == 5) && y <= 4) || (f == 3 && y == 0)) && curls)
                    return mul(hair, 1.1f);
                break;
            default:
        }
        if (!l.alex && l.facial == Facial.BIG_BEARD) {
            if (f == 3 && y >= 6 && !(y == 6 && (x == 3 || x == 4))) return mul(hair, 0.85f);
            if ((f == 2 || f == 4) && y >= 5 && s.fromFront() <= 2) return mul(hair, 0.85f);
        }
        return null;
    }

    /**
     * Modern and medieval clothing for body, arms and legs. Returns a colour, CLEAR for
     * transparent, or null to let paint keep or recolour the pixel. HAIR pixels are answered null
     * at once; medieval looks and legs go to their own helpers and overlay pixels to layer before
     * the base-layer arm and body rules run.
     */
    private static Integer clothes(Look l, Spot s, Part part, int i) {
        Limb limb = s.limb();
        if (part == Part.HAIR) return null; // the head owns the hair region

        if (l.medieval) {
            return limb == Limb.RLEG || limb == Limb.LLEG
                    ? medievalLegs(l, s, part) : medievalClothes(l, s, part);
        }
        if (limb == Limb.RLEG || limb == Limb.LLEG) return legs(l, s, part, i);
        boolean arm = limb == Limb.RARM || limb == Limb.LARM;
        int f = s.face(), x = s.x(), y = s.y();
        // Only SHIRT and TRIM pixels count as fabric; other parts change only where an outfit says
        // so.
        boolean cloth = part == Part.SHIRT || part == Part.TRIM;
        int sleeveEnd = l.alex ? 3 : 3; // row where a short sleeve ends
        // dark is the top at 80%, used for cuffs, collars and hems.
        int top = l.top, dark = mul(top, 0.8f);

        if (s.layer()) return layer(l, s, part, i);

        if (arm) {
            // The hand is the bottom face plus row 11; long sleeves stop above it.
            boolean hand = f == 1 || y >= 11;
            Integer longSleeve = null;
            switch (l.outfit) {
                // Polos and ringer tees get an accent band at the short-sleeve end, row 3; arrow
                // cases never fall through, so other pixels go on to the later rules.
                case TEE, POLO -> {
                    if (cloth && (l.outfit == Outfit.POLO || l.tee == Tee.RINGER) && y == sleeveEnd) return l.accent;
                }
                case HOODIE, SWEATER -> longSleeve = y == 10 ? dark : top; // rib cuff
                case SUIT -> longSleeve = y == 10 ? l.under : top; // shirt cuff at the wrist
                case JACKET -> longSleeve = l.accent; // lining shows on the sleeve
                // Flannel sleeves are short: plaid to row 4 and a brightened hem on row 5, with
                // rows below left to the later rules.
                case FLANNEL -> {
                    if (y <= 5) return y == 5 ? mul(top, 1.15f) : plaid(l, s);
                }
                case VEST -> longSleeve = y == 10 ? mul(l.under, 0.9f) : l.under;
                // Tank tops bare the shoulders: fabric and the top face of the arm become skin.
                case TANK -> {
                    if (cloth || f == 0) return l.skin;
                }
                default -> { }
            }
            // A long sleeve covers fabric, skin and the arm's top face above the hand.
            if (longSleeve != null && !hand && (cloth || part == Part.SKIN || f == 0)) return longSleeve;
            // The watch band sits on left-arm skin at row 9, with its face at front column 1.
            if (l.watch && limb == Limb.LARM && y == 9 && part == Part.SKIN) // wrist band
                return f == 3 && x == 1 ? 0xC8C8C8 : 0x2A2A2E;
            if (!cloth) return null;
            // Remaining fabric follows the outfit: tunic trim takes the accent, tees go through
            // tee, and the overalls' sleeve shows the accent shirt.
            return switch (l.outfit) {
                case TUNIC, DRESS -> (part == Part.TRIM ? (l.outfit == Outfit.TUNIC ? l.accent : mul(top, 0.8f)) : top);
                case TEE -> tee(l, s);
                case OVERALLS -> l.accent; // the strap shoulder
                default -> top;
            };
        }

        // Body.
        boolean neck = part == Part.SKIN;
        // On the body, skin pixels count as the neck: outfits either paint over them or answer
        // null to keep them.
        if (!cloth && !neck) return null;
        return switch (l.outfit) {
            case TEE -> neck ? null : tee(l, s);
            // Polo placket on front columns 3 and 4, rows 0 to 2: row 0 stays skin, (3, 2) is the
            // button and the rest is dark; collar tips at row 0, columns 2 and 5, and row 3 of the
            // top face are brightened.
            case POLO ->
                    f == 3 && y <= 2 && (x == 3 || x == 4) ? (y == 0 ? null : (y == 2 && x == 3 ? 0xE8E8E2 : dark))
                            : (f == 3 && y == 0 && (x == 2 || x == 5) || (f == 0 && y == 3)
                            ? mul(top, 1.15f) : (neck ? null : top));
            // Tank: skin at the shoulders of front and back and across the top face, with a scoop
            // on front row 1, columns 2 to 5.
            case TANK -> (f == 3 && (y == 0 && (x <= 1 || x >= 6) || y == 1 && (x >= 2 && x <= 5))
                    || (f == 5 && y == 0 && (x <= 1 || x >= 6)) || f == 0) ? l.skin : (neck ? null : top);
            case TUNIC, DRESS -> (neck ? null : (part == Part.TRIM ? (l.outfit == Outfit.TUNIC ? l.accent : mul(top, 0.8f)) : top));
            // Hoodie: skin pixels are painted too, except the collar gap on front row 0; the
            // pocket spans rows 6 to 8 with its opening row shaded.
            case HOODIE -> {
                if (f == 3 && (x == 3 || x == 4) && y >= 1 && y <= 3) yield 0xE0DCD0; // drawstrings
                if (f == 3 && y == 0 && (x == 3 || x == 4)) yield null; // collar shows skin
                yield f == 3 && y >= 6 && y <= 8 && x >= 1 && x <= 6 ? (y == 6 ? mul(top, 0.7f) : mul(top, 0.88f)) : top; // kangaroo pocket
            }
            // Jacket body: the open front, columns 2 to 5, shows the accent; the rest is the top
            // at 90%.
            case JACKET -> (neck ? null : (f == 3 && x >= 2 && x <= 5 ? l.accent : mul(top, 0.9f)));
            // Flannel: an open collar shows the under-shirt on front rows 0 and 1, with dark
            // collar points; the rest is plaid.
            case FLANNEL -> f == 3 && y <= 1 && (x == 3 || x == 4) ? (neck ? null : l.under)
                    : f == 3 && y == 0 && (x == 2 || x == 5) ? dark : plaid(l, s);
            // Waistcoat: a shirt vee on front columns 2 to 5 down to row 5, narrowing to columns 3
            // and 4 down to row 8, holds the tie from row 1 down with a shaded knot at row 1; then
            // lapels and a dark pocket and button row.
            case SUIT, VEST -> {
                if (f == 3 && x >= 2 && x <= 5 && y <= 5 || (f == 3 && (x == 3 || x == 4) && y <= 8)) {
                    if ((x == 3 || x == 4) && y >= 1) yield y == 1 ? mul(l.tie, 0.8f) : l.tie;
                    yield l.under;
                }
                if (f == 3 && (x == 2 || x == 5) && y <= 6) yield mul(top, 0.75f); // lapels
                if (f == 3 && x == 2 && (y == 7 || y == 9)) yield 0x15151A; // pocket + button row
                yield top;
            }
            // Overalls: the bib covers front rows 3 and down on columns 1 to 6, straps run up
            // columns 1 and 6 front and back, the back is covered from row 4 and the sides from
            // row 6; the accent fills the gaps as the shirt beneath.
            case OVERALLS -> {
                boolean bib = f == 3 && y >= 3 && x >= 1 && x <= 6;
                boolean straps = (x == 1 || x == 6) && (f == 3 || f == 5) && y <= 3
                        || (f == 5 && y >= 4);
                if (bib || straps || (f == 2 || f == 4) && y >= 6) {
                    if (f == 3 && y == 3 && (x == 1 || x == 6)) yield 0xE3C063; // buttons
                    if (f == 3 && y >= 5 && y <= 6 && x >= 3 && x <= 4) yield mul(l.legColour, 0.8f); // pocket
                    yield l.legColour;
                }
                yield neck ? null : l.accent; // shirt showing around the straps
            }
            // Sweater: crew neck gap, ribbed band on row 0, a chest band on rows 3 to 5 of front
            // and back checkered on row 4 by (x + y) parity, and a dark hem on row 9 and the
            // bottom face.
            case SWEATER -> {
                if (f == 3 && y == 0 && (x == 3 || x == 4)) yield null; // crew neck
                if (y == 0 && f != 0) yield dark; // ribbed neck band
                if ((f == 3 || f == 5) && y >= 3 && y <= 5)
                    yield y == 4 ? ((x + y) % 2 == 0 ? l.accent : top) : mul(l.accent, 0.9f);
                yield y == 9 || f == 1 ? dark : top;
            }
            default -> null;
        };
    }

    /**
     * The printed styles.
     */
    private static int tee(Look l, Spot s) {
        // Tee patterns for body and arm pixels. PRINT samples hash at mirrored columns, so columns
        // 2 and 5 share a value and the print is symmetric, and reuses the seed so a variant keeps
        // its print. STRIPES uses y / 2 % 2, giving accent rows 2-3, 6-7 and 10-11. RAGLAN sends
        // any arm pixel to the accent.
        int x = s.x(), y = s.y();
        return switch (l.tee) {
            case PRINT -> s.limb() == Limb.BODY && s.face() == 3 && y >= 3 && y <= 6
                    && x >= 2 && x <= 5 && hash(l.seed, x <= 3 ? x : 7 - x, y) < 0.55f
                    ? l.accent : l.top;
            case STRIPES -> (y / 2 % 2 == 1) ? l.accent : l.top;
            case RINGER -> s.limb() == Limb.BODY && s.face() == 3 && y == 0 ? l.accent : l.top;
            case POCKET -> s.limb() == Limb.BODY && s.face() == 3 && x >= 5 && x <= 6 && y >= 3 && y <= 4
                    ? (y == 3 ? mul(l.top, 0.78f) : mul(l.top, 0.88f)) : l.top;
            case RAGLAN -> s.limb() == Limb.BODY ? l.top : l.accent; // sleeves in the accent colour
            default -> l.top;
        };
    }

    /**
     * The flannel plaid: darker lines every fourth pixel, darkest where
     * they cross. Offset by the face so the pattern shifts around the body.
     */
    private static int plaid(Look l, Spot s) {
        // Shifting x by three per face moves the grid around the body: on the front face (3)
        // columns 3 and 7 carry lines, since (x + 9) % 4 == 0 there.
        int x = s.x() + s.face() * 3, y = s.y();
        boolean vx = x % 4 == 0, vy = y % 4 == 0;
        return vx && vy ? 0x1E1E22 : vx || vy ? mul(l.top, 0.62f) : l.top;
    }

    /**
     * Overlay pixels for modern body and arms: CLEAR wipes the pixel, a colour draws on it and
     * null keeps it.
     */
    private static Integer layer(Look l, Spot s, Part part, int i) {
        int f = s.face(), x = s.x(), y = s.y();
        boolean arm = s.limb() == Limb.RARM || s.limb() == Limb.LARM;
        int top = l.top, dark = mul(top, 0.8f);
        return switch (l.outfit) {
            case HOODIE -> {
                // The hood drapes over the back's top three rows and the top face's first two;
                // other overlay pixels are cleared.
                if (!arm && (f == 5 && y <= 2 || f == 0 && y <= 1)) yield mul(top, 0.9f); // the hood
                yield part == Part.HAIR ? null : CLEAR;
            }
            case JACKET -> {
                // Jacket shell: no bottom face, arms covered to a row-10 cuff with the hand
                // cleared, front open on columns 2 to 5 from row 1, collar darkened and hem on row
                // 11.
                if (f == 1) yield CLEAR;
                if (arm) yield y <= 10 ? (y == 10 ? dark : top) : CLEAR; // cuff
                if (f == 3 && x >= 2 && x <= 5 && y >= 1) yield CLEAR; // open front
                if (f == 3 && (x == 2 || x == 5) && y == 0 || (f == 0 && y >= 2)) yield dark; // collar
                yield y == 11 ? dark : top; // hem
            }
            // The waistcoat overlay keeps only back and sides, plus the front outside columns 2 to
            // 5, above row 10.
            case VEST -> arm ? CLEAR
                    : (f == 1) ? CLEAR
                    : f == 3 && x >= 2 && x <= 5 ? CLEAR // vee opens onto the shirt
                    : f == 0 ? CLEAR
                    : y >= 10 ? CLEAR : top;
            // The (Integer) cast keeps the conditional boxed; with a bare int the other branch's
            // null would be unboxed and throw NullPointerException. Tank arm overlays with a part
            // are cleared; everything else is kept.
            default -> l.necklace && !arm && f == 3 && (y == 1 && (x == 2 || x == 5) || y == 2 && (x == 3 || x == 4))
                    ? (Integer) 0xE3C063
                    : part == Part.HAIR ? null : (part == null ? null : (arm && l.outfit == Outfit.TANK ? CLEAR : null));
        };
    }

    /**
     * Modern legs: overlay first, then shoes, then trousers by leg style. Overlay pixels that have
     * a part are cleared and transparent ones left alone.
     */
    private static Integer legs(Look l, Spot s, Part part, int i) {
        int f = s.face(), x = s.x(), y = s.y();
        int c = l.legColour;

        if (s.layer()) {
            if (l.legs == Legs.SKIRT && f != 0 && f != 1 && y <= 6) return y == 6 ? mul(c, 0.85f) : c;
            return l.legs != Legs.SKIRT && part != null ? CLEAR : null;
        }
        // Alex boots start at row 6 of the 12-row leg; Steve boots and every other shoe start at
        // row 10.
        int shoeFrom = l.alex && l.shoes == Shoes.BOOTS ? 6 : 10;
        if (f == 1) return mul(l.shoeColour, 0.7f);
        if (f != 0 && y >= shoeFrom) {
            // Sneakers get a near-white sole on row 11, grey when the shoe itself is 0xE8E8E8, and
            // a brightened toe on front row 10, columns 1 and 2.
            if (l.shoes == Shoes.SNEAKERS && y == 11) return l.shoeColour == 0xE8E8E8 ? 0xB8B8B8 : 0xE8E8E8; // sole
            if (l.shoes == Shoes.SNEAKERS && f == 3 && y == 10 && (x == 1 || x == 2)) return mul(l.shoeColour, 1.15f); // toe highlight
            return l.shoeColour;
        }
        // Only trouser-type base parts are recoloured; skin and unknown pixels return null and
        // paint keeps them.
        if (part != Part.SHOES && part != Part.TROUSERS && part != Part.SHIRT && part != Part.BELT) return null;
        return switch (l.legs) {
            case JEANS -> {
                // Jeans brighten row 9 and a side seam on column 1.
                if (y == 9) yield mul(c, 1.2f); // lighter band
                if ((f == 2 || f == 4) && x == 1) yield mul(c, 1.12f); // side seam
                yield c;
            }
            case JOGGERS -> {
                if (y == 9) yield mul(c, 0.8f);
                // Joggers shade the row-9 cuff and draw a stripe down the outer side: the right
                // face of the right leg and the left face of the left leg.
                if ((f == 2 && s.limb() == Limb.RLEG || f == 4 && s.limb() == Limb.LLEG) && x == 1) yield 0xE0E0DA;
                yield c;
            }
            case SHORTS -> y >= 5 && f != 0 ? (y == 9 && l.seed % 2 == 0 ? 0xE8E8E2 : l.skin) : c;
            case SKIRT -> y >= 6 && f != 0 ? ((l.seed & 2) == 0 ? mul(0x2A2A30, 1.0f) : l.skin) : c;
            default -> c;
        };
    }

    /** Deterministic noise: same skin pixel, same fabric every time. */
    static float hash(int seed, int x, int y) {
        // Integer mixing of seed and coordinates, with overflow wrapping as part of the mix; the
        // low 16 bits divided by 65535 give 0 to 1 inclusive.
        int n = x * 374761393 + y * 668265263 + seed * 1442695041;
        n = (n ^ (n >>> 13)) * 1274126177;
        n ^= n >>> 16;
        return (n & 0xFFFF) / 65535f;
    }

    // ---- colour maths ----

    static double distance(int a, int b) {
        // Euclidean distance in RGB, ignoring alpha: 0x1A1A1E against 0x22232A gives sqrt(64 + 81
        // + 144) = 17.
        int dr = ((a >> 16) & 0xFF) - ((b >> 16) & 0xFF);
        int dg = ((a >> 8) & 0xFF) - ((b >> 8) & 0xFF);
        int db = (a & 0xFF) - (b & 0xFF);
        return Math.sqrt(dr * dr + dg * dg + db * db);
    }

    /**
     * Weighted brightness plus 1, so black gives 1 rather than 0 and paint's ratio never divides
     * by zero; white gives about 256.
     */
    static float lum(int c) {
        return 0.30f * ((c >> 16) & 0xFF) + 0.59f * ((c >> 8) & 0xFF) + 0.11f * (c & 0xFF) + 1;
    }

    /**
     * Scales each channel and clamps, dropping alpha: mul(0x00AFAF, 1.15f) turns 175 into 201,
     * giving 0x00C9C9. Callers add the alpha byte themselves.
     */
    static int mul(int c, float f) {
        return (clamp(((c >> 16) & 0xFF) * f) << 16)
                | (clamp(((c >> 8) & 0xFF) * f) << 8)
                | clamp((c & 0xFF) * f);
    }

    /**
     * Linear blend per channel: t = 0 returns a and t = 1 returns b.
     */
    static int mix(int a, int b, float t) {
        return (clamp(((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t) << 16)
                | (clamp(((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t) << 8)
                | clamp((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
    }

    /**
     * Math.round rounds halves up, then the result is held to 0..255, so scaling above 1 saturates
     * instead of spilling into the next channel.
     */
    static int clamp(float v) {
        return Math.max(0, Math.min(255, Math.round(v)));
    }

    /**
     * No instances; every member is static.
     */
    private SkinPainter() {
    }

    /**
     * Everything {@link #paint} needs to know about the player, handed
     * out by {@link #roll}.
     */
    public static final class Look {
        /** Slim arms (the Alex base). */
        public boolean alex;
        /**
         * Colours are 24-bit RGB; seed is the first int drawn in roll.
         */
        int seed, skin, hair, eyes, legColour, shoeColour, belt, top, accent, under, tie;
        Outfit outfit;
        Legs legs;
        Shoes shoes;
        Hair hairStyle;
        Facial facial;
        Tee tee;
        boolean glasses, shades, necklace, watch, earring, headphones, robber, medieval, apron;
        /**
         * cloak -1 means no cloak; hood 0 is none, 2 linen, and 1 takes the cloak colour or a dye.
         */
        int leather, cloak = -1, hood, hoodColour, hat, hatColour;
    }

    enum Shoes { SNEAKERS, BOOTS, DRESS }

    enum Facial { BEARD, CLEAN, MUSTACHE, BIG_BEARD, STUBBLE }

    enum Tee { PLAIN, PRINT, STRIPES, RINGER, POCKET, RAGLAN }

    enum Hair { CLASSIC, BUZZ, BALD, VOLUME, LONG, MOHAWK, AFRO, BUN, CURLY }

    enum Legs { JEANS, CHINOS, JOGGERS, SHORTS, SKIRT }

    /**
     * JERKIN, DOUBLET, KIRTLE, BODICE and KEEPER are only chosen by the medieval pass.
     */
    enum Outfit { TEE, HOODIE, JACKET, FLANNEL, SUIT, OVERALLS, SWEATER, POLO, TANK, VEST, TUNIC, DRESS, JERKIN, DOUBLET, KIRTLE, BODICE, KEEPER }
}
