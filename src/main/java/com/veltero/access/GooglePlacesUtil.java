package com.veltero.access;

/**
 * Display names of the Google Places types that a shared business carries (Place.TYPE_*).
 */
public class GooglePlacesUtil {

    /* Names of the types 1 to 96; the establishment type (34) names no business */
    private static final String[] BUSINESS_TYPE_NAMES = {
            "Accounting", "Airport", "Amusement Park", "Aquarium", "Art Gallery", "ATM", "Bakery",
            "Bank", "Bar", "Beauty Salon", "Bicycle Store", "Book Store", "Bowling Alley",
            "Bus Station", "Cafe", "Campground", "Car Dealer", "Car Rental", "Car Repair",
            "Car Wash", "Casino", "Cemetery", "Church", "City Hall", "Clothing Store",
            "Convenience Store", "Courthouse", "Dentist", "Department Store", "Doctor",
            "Electrician", "Electronics Store", "Embassy", "", "Finance", "Fire Station", "Florist",
            "Food", "Funeral Home", "Furniture Store", "Gas Station", "General Contractor",
            "Grocery Or Supermarket", "Gym", "Hair Care", "Hardware Store", "Health",
            "Hindu Temple", "Home Goods Store", "Hospital", "Insurance Agency", "Jewelry Store",
            "Laundry", "Lawyer", "Library", "Liquor Store", "Local Government Office", "Locksmith",
            "Lodging", "Meal Delivery", "Meal Takeaway", "Mosque", "Movie Rental", "Movie Theater",
            "Moving Company", "Museum", "Night Club", "Painter", "Park", "Parking", "Pet Store",
            "Pharmacy", "Physiotherapist", "Place Of Worship", "Plumber", "Police", "Post Office",
            "Real Estate Agency", "Restaurant", "Roofing Contractor", "RV Park", "School",
            "Shoe Store", "Shopping Mall", "Spa", "Stadium", "Storage", "Store", "Subway Station",
            "Synagogue", "Taxi Stand", "Train Station", "Travel Agency", "University",
            "Veterinary Care", "Zoo"
    };

    /* Returns the display name of a business type, or "" for a type that names no business */
    public static String getType(int placeType) {
        if (placeType >= 1 && placeType <= BUSINESS_TYPE_NAMES.length) {
            return BUSINESS_TYPE_NAMES[placeType - 1];
        }
        return "";
    }
}
