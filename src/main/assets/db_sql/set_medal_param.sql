update addon_0 set coin = 300 where addon_type = 0;
update addon_1 set coin = 500 where addon_type = 0;
update addon_2 set coin = 200 where addon_type = 0;
