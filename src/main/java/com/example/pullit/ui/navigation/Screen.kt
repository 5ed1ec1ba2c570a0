/*
 * Names every destination as a string route. AppNavigation's NavHost registers each route, and
 * callers navigate with an object's route or, for routes with a placeholder in braces, with
 * createRoute, which fills that placeholder in. Each placeholder name has to match the navArgument
 * name AppNavigation reads for that route.
 */
package com.example.pullit.ui.navigation

/**
 * The app's navigation routes. The four tabs come first; routes with an argument build their
 * concrete route with createRoute.
 */
sealed class Screen(val route: String) {
    object Recipes : Screen("recipes")
    object Cookbooks : Screen("cookbooks")
    object MealPlan : Screen("meal_plan")
    object More : Screen("more")

    object RecipeDetail : Screen("recipe/{recipeId}") {
        /**
         * The id goes into the path as given: "abc" gives "recipe/abc", which NavHost reads back
         * as recipeId "abc".
         */
        fun createRoute(recipeId: String) = "recipe/$recipeId"
    }

    object RecipeEdit : Screen("recipe_edit/{recipeId}") {
        fun createRoute(recipeId: String) = "recipe_edit/$recipeId"
    }

    object CookingMode : Screen("cooking/{recipeId}") {
        fun createRoute(recipeId: String) = "cooking/$recipeId"
    }

    object CookbookDetail : Screen("cookbook/{cookbookId}") {
        fun createRoute(cookbookId: String) = "cookbook/$cookbookId"
    }

    /** One of AiRecommend's suggestions, by its index in AiRecommendViewModel.suggestions. */
    object SuggestionDetail : Screen("suggestion/{index}") {
        fun createRoute(index: Int) = "suggestion/$index"
    }

    object ImportRecipe : Screen("import")
    object Roulette : Screen("roulette")
    object GroceryList : Screen("grocery_list")
    object AiRecommend : Screen("ai_recommend")
    object PrivacyInfo : Screen("privacy_info")
}
