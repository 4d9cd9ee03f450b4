// Stand-in for JEI's UidContext: whether a subtype id is asked for the ingredient list or for recipe lookups.
package mezz.jei.api.ingredients.subtypes;

public enum UidContext {
    Ingredient,
    Recipe
}
