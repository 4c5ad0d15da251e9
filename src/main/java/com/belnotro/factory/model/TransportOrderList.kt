package com.belnotro.factory.model

/**
 * The dispatch list of factory_transport_order_list.php: rows of the same shape as the
 * transporters of transport_list.php, whose transportRefId names the dispatch.
 */
typealias TransportOrderList = TransportList
