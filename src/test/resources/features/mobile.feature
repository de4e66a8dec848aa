@mobile
Feature: Mobile jobs through the Appium stand-in

  Scenario: Log in to home runner
    Given user logged in to home runner with below credentials
      | runner1 |
      | secret  |
    Then the mobile element "username" should have "text" = "runner1"
    And the mobile element "password" should have "text" = "secret"
    And the mobile element "login" should have "clicks" = "1"
    And screenshots of the mobile session should be written

  Scenario: Click, type and read mobile elements
    When user clicks on "${orders-tab}" mobile element
    And user clicks on "Orders" mobile element by resourceId "orders-tab"
    And user clicks on "Orders" mobile element by text "Orders"
    And user clicks on "${orders-tab}" mobile element if available
    And user clicks on "${error-banner}" mobile element if available
    Then the mobile element "orders-tab" should have "clicks" = "4"
    And the mobile element "error-banner" should have "clicks" = ""
    When user types "tea" on mobile element "${search-box}"
    Then the mobile element "search-box" should have "text" = "tea"
    When user types "coffee" on "Search" mobile element by resourceId "search-box"
    Then the mobile element "search-box" should have "text" = "coffee"
    When user types "milk" on "Search" mobile element by text "Search"
    Then the mobile element "search-box" should have "text" = "milk"
    When user get mobile element "${welcome-text}" text value and store into session "welcome"
    Then the session value "welcome" should match "Welcome Runner"
    When user get mobile element "Welcome" text value and store into session "typed" by resourceId "search-box"
    Then the session value "typed" should match "milk"
    And user verifies "${welcome-text}" mobile element text value should be "Welcome Runner"
    And user verifies "Search" mobile element text value should be "milk" by resourceId "search-box"

  Scenario: Scroll and verify the state of mobile elements
    When user scroll app till text "Order 42"
    And user scroll to "${order-42}" mobile element
    And user scroll to "Order" mobile element by resourceId "order-42"
    Then user verifies "${search-box}" mobile element should be enable
    And user verifies "Search" mobile element should be enable by resourceId "search-box"
    And user verifies "${submit-order}" mobile element should be disable
    And user verifies "Submit" mobile element should be disable by resourceId "submit-order"
    And user verifies "${welcome-text}" mobile element should be present
    And user verifies "Welcome" mobile element should be present by resourceId "welcome-text"
    And user verifies "${error-banner}" mobile element should not be present
    And user verifies "Error" mobile element should not be present by resourceId "no-such-element"

  Scenario: Keep the app open for the next scenario
    When user types "kept" on mobile element "${search-box}"
    And do not close app

  Scenario: Close the app kept open
    Then the mobile element "search-box" should have "text" = "kept"
    And close app
