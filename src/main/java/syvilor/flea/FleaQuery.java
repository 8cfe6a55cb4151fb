package syvilor.flea;

import java.util.Locale;

/**
 * Normalized browse request from a client. {@link #sanitized()} clamps every field
 * into a safe range (and rejects mismatched category/subcategory pairs) so a client
 * can never request an unbounded page or nonsense filters.
 */
public record FleaQuery(
		int page,
		int pageSize,
		String search,
		FleaCategory category,
		FleaSubCategory subCategory,
		String itemId,
		FleaSortMode sort) {

	public FleaQuery sanitized() {
		int safePage = Math.max(0, page);
		// Page size is clamped to 1..50: 0 becomes 1, 200 becomes 50.
		int safeSize = Math.max(1, Math.min(pageSize, 50));
		String safeSearch = search == null ? "" : search.trim().toLowerCase(Locale.ROOT);
		if (safeSearch.length() > 64) {
			safeSearch = safeSearch.substring(0, 64);
		}
		FleaCategory safeCategory = category == null ? FleaCategory.ALL : category;
		FleaSubCategory safeSub = subCategory;
		// A subcategory is kept only when its parent is the resolved category, which is ALL when
		// none was sent.
		if (safeSub != null && safeSub.parent() != safeCategory) {
			safeSub = null;
		}
		String safeItemId = itemId == null ? "" : itemId.trim();
		if (safeItemId.length() > 64) {
			// An over-long item id is dropped entirely, unlike search, which is cut to 64
			// characters.
			safeItemId = "";
		}
		return new FleaQuery(safePage, safeSize, safeSearch, safeCategory, safeSub, safeItemId,
				sort == null ? FleaSortMode.PRICE_ASC : sort);
	}
}
