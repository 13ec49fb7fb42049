package me.veldabex.boatpilot.screens.boadgodpurchase;

/**
 * Asks the map screen to offer the Boatgod subscription.
 */
public class BoatgodPurchaseOfferEvent {
}
